/*
 * Tests the DTOs from JSON parsing through Serializer round trips and, for one model, an Android
 * Parcel. roundTrip writes a model to an in-memory byte stream and reads it back, and the copy is
 * checked with equals or through the getters under test. sizes supplies one three-entry image JSON
 * that is reused by images, episodes, polls and music restrictions. Parsers are tried on full
 * input and on missing or bad keys, where the expected outcome is a default, null or a
 * JSONException.
 */
package com.vk.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;
import android.os.Parcel;

import com.vk.core.serialize.Serializer;
import com.vk.core.utils.VerifyInfoJSONSerialize;
import com.vk.dto.common.Country;
import com.vk.dto.common.Good;
import com.vk.dto.common.Image;
import com.vk.dto.identity.IdentityAddress;
import com.vk.dto.identity.IdentityCardData;
import com.vk.dto.identity.IdentityEmail;
import com.vk.dto.identity.IdentityLabel;
import com.vk.dto.identity.IdentityLimit;
import com.vk.dto.identity.IdentityPhone;
import com.vk.dto.menu.MenuInfo;
import com.vk.dto.money.MoneyCard;
import com.vk.dto.money.MoneyGetCardsResult;
import com.vk.dto.money.MoneyReceiverInfo;
import com.vk.dto.music.Meta;
import com.vk.dto.newsfeed.Owner;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.dto.newsfeed.entries.PromoButton;
import com.vk.dto.music.MusicDynamicRestriction;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.MusicTrackDurationSClosure2;
import com.vk.dto.music.MusicTrackParser;
import com.vk.dto.notifications.NotificationAction;
import com.vk.dto.notifications.NotificationButton;
import com.vk.dto.notifications.NotificationItem;
import com.vk.dto.notifications.NotificationsGetResponse;
import com.vk.dto.notifications.NotificationsGetResponseParser;
import com.vk.dto.podcast.Episode;
import com.vk.dto.podcast.EpisodeParser;
import com.vk.dto.polls.PhotoPoll;
import com.vk.dto.polls.Poll;
import com.vk.dto.polls.PollAnswer;
import com.vk.dto.polls.PollBackground;
import com.vk.dto.polls.PollBackgroundParser;
import com.vk.dto.polls.PollGradient;
import com.vk.dto.polls.PollTile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DTOs parse the API's JSON and come back whole through Serializer (streams and Parcels). */
@RunWith(RobolectricTestRunner.class)
public class DtoTest {

    /**
     * Writes the value into a byte buffer, then reads it back from a fresh stream over the same
     * bytes with this class's loader. A field that is written but not read back, or read in the
     * wrong order, shows up as an unequal or broken copy.
     */
    static <T extends Serializer.StreamParcelable> T roundTrip(T value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Serializer.of(new DataOutputStream(bytes)).writeStreamParcelable(value);
        return Serializer.of(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())))
                .readStreamParcelable(DtoTest.class.getClassLoader());
    }

    /**
     * Three 4:3 sizes, 100x75, 400x300 and 800x600, with types s, m and x. Tests that count sizes
     * expect 3 from this.
     */
    static JSONArray sizes() throws Exception {
        return new JSONArray("[{\"url\":\"a\",\"width\":100,\"height\":75,\"type\":\"s\"},"
                + "{\"url\":\"b\",\"width\":400,\"height\":300,\"type\":\"m\"},"
                + "{\"url\":\"c\",\"width\":800,\"height\":600,\"type\":\"x\"}]");
    }

    @Test
    public void imageParsesPicksSizesAndRoundTrips() throws Exception {
        Image image = new Image(sizes());
        // For a width of 300 the test expects the 400-wide entry, and for a height of 590 the
        // 600-high one.
        assertEquals("b", image.findSize(300).getUrl());
        assertEquals("c", image.findSizeByHeight(590).getUrl());
        assertEquals('m', image.findSizeByType('m').getType());
        // A type with no entry gives null rather than some other size.
        assertNull(image.findSizeByType('z'));
        // 0.75 is height over width, the same for every entry: 75/100, 300/400, 600/800.
        assertEquals(0.75f, image.getAspectRatio(), 0.0001f);
        // The image must survive both its own toJson and a Serializer round trip.
        assertEquals(image, new Image(image.toJson()));
        assertEquals(image, roundTrip(image));
        // EMPTY_IMAGE reports -1, checked with zero tolerance.
        assertEquals(-1f, Image.EMPTY_IMAGE.getAspectRatio(), 0f);
    }

    @Test
    public void feedEntriesKeepTheirCountsAndIcon() throws Exception {
        Post post = new Post(new Owner(5, "Ann", null, false), 7, 100, "hi");
        // The counters are plain fields set after construction. Comparing them as one list shows
        // which one the round trip lost.
        post.likes = 3;
        post.comments = 2;
        post.reposts = 1;
        Post postBack = roundTrip(post);
        assertEquals(Arrays.asList(3, 2, 1), Arrays.asList(postBack.likes, postBack.comments, postBack.reposts));

        Image icon = new Image(sizes());
        assertEquals(icon, roundTrip(new PromoButton("Go", null, icon, new PromoButton.Action("open_url", "u"))).getIcon());
    }

    @Test
    public void moneyAndCommonModels() throws Exception {
        MoneyReceiverInfo info = MoneyReceiverInfo.fromJson(new JSONObject(
                "{\"min_amount\":10,\"max_amount\":500,\"currency\":\"RUB\",\"requests_available\":true}"));
        // The JSON has no transfer or add-card keys, so the test expects false and an empty string
        // for them.
        assertTrue(info.isAvailable());
        assertFalse(info.getTransferAvailable());
        assertEquals("", info.getAddCardUrl());
        assertEquals(info, roundTrip(info));

        MoneyGetCardsResult cards = new MoneyGetCardsResult(
                Arrays.asList(new MoneyCard("1", "Visa"), new MoneyCard("2", "Mir")), "2");
        // The selected id "2" must resolve to the second card's name after the round trip. An
        // empty card list gives a null first name.
        MoneyGetCardsResult back = roundTrip(cards);
        assertEquals(cards, back);
        assertEquals("Mir", back.getSelectedCardName());
        assertEquals("Visa", back.getFirstCardName());
        assertNull(new MoneyGetCardsResult(Arrays.asList(), "2").getFirstCardName());

        Country country = new Country(new JSONObject("{\"id\":3,\"title\":\"Chile\"}"));
        // Country is compared field by field, not with equals.
        Country countryBack = roundTrip(country);
        assertEquals(3, countryBack.id);
        assertEquals("Chile", countryBack.title);

        Good good = Good.PARSER.parse(new JSONObject("{\"id\":1,\"owner_id\":-5,\"title\":\"Mug\",\"price\":{\"text\":\"300 rub\"}}"));
        // The price comes from the nested price.text string, and the negative owner_id is kept as
        // it is.
        assertEquals("300 rub", good.price);
        assertEquals(-5, good.ownerId);

        MenuInfo menu = new MenuInfo("fave", true);
        assertEquals(menu, roundTrip(menu));
    }

    @Test
    public void identityCardsParseAndRoundTrip() throws Exception {
        IdentityLabel work = new IdentityLabel(new JSONObject("{\"id\":2,\"name\":\"Work\"}"));
        IdentityLabel local = new IdentityLabel(new JSONObject("{\"name\":\"Dacha\"}"));
        // A label without an id counts as local and equals one built with id 0 and a lower-case
        // name, so equality holds across letter case.
        assertTrue(local.isLocal());
        assertEquals(local, new IdentityLabel(0, "dacha"));

        IdentityPhone phone = new IdentityPhone(new JSONObject("{\"id\":7,\"number\":\"79001234567\",\"label\":{\"id\":2,\"name\":\"Work\"}}"));
        // The full address is the number with a leading plus.
        assertEquals("+79001234567", phone.getFullAddress());
        assertEquals(phone, roundTrip(phone));

        IdentityEmail email = new IdentityEmail(local, "a@b.c", 9);
        IdentityEmail emailBack = roundTrip(email);
        assertEquals("a@b.c", emailBack.getEmail());
        // The name keeps its original case through the round trip, even though equality ignores
        // case.
        assertEquals("Dacha", emailBack.getLabel().getName());

        IdentityAddress address = new IdentityAddress(new JSONObject("{\"id\":4,\"label\":{\"id\":2,\"name\":\"Work\"},"
                + "\"full_address\":\"Main st 1\",\"postal_code\":\"\",\"specified_address\":\"flat 2\",\"city_id\":1,\"country_id\":3}"));
        assertEquals(address, roundTrip(address));
        // An empty postal_code is left out of toJson rather than written as an empty string.
        assertFalse(address.toJson().has("postal_code"));
        assertEquals(work, address.getLabel());

        IdentityLimit limit = roundTrip(new IdentityLimit(new JSONObject("{\"type\":\"phone\",\"max_count\":5}")));
        assertEquals(5, limit.getMaxCount());
    }

    @Test
    public void identityCardDataRules() throws Exception {
        IdentityCardData data = new IdentityCardData(new JSONObject("{\"phones\":[{\"id\":1,\"number\":\"7900\",\"label\":{\"name\":\"Dacha\"}},"
                + "{\"id\":2,\"number\":\"7901\",\"label\":{\"id\":2,\"name\":\"Work\"}}],\"emails\":[],\"addresses\":[],"
                + "\"countries\":[{\"id\":3,\"title\":\"Chile\"}],\"cities\":[{\"id\":9,\"title\":\"Arica\"},{\"id\":9,\"title\":\"Arica\"}],"
                + "\"limits\":[{\"type\":\"phone\",\"max_count\":2},{\"type\":\"email\",\"max_count\":2}]}"));
        // Of the two phone labels, only the one without an id is listed.
        assertEquals(Arrays.asList(new IdentityLabel(0, "dacha")), data.getLabels("phone"));
        // Two phones against a phone limit of 2 reach the limit, while zero emails against a limit
        // of 2 do not. The empty email list makes hasEmptyRequiredType true.
        assertTrue(data.isLimitReached("phone"));
        assertFalse(data.isLimitReached("email"));
        assertTrue(data.hasEmptyRequiredType(Arrays.asList("phone", "email")));
        // City 9 is listed twice and its lookup is expected to give null, while the single country
        // 3 is found.
        assertNull(data.findCityById(9));
        assertEquals("Chile", data.findCountryById(3).title);

        // The id is saved through the companion but read back through data. A stored id that
        // matches a phone (2) is returned, and one that matches none (99) falls back to 1, the
        // first phone's id.
        IdentityCardData.Companion.saveSelectedId("phone", 2);
        assertEquals(2, data.getSelectedCardId("phone"));
        IdentityCardData.Companion.saveSelectedId("phone", 99);
        assertEquals(1, data.getSelectedCardId("phone"));

        // A card with id 1 replaces the phone with that id in place, so index 0 now holds 7999.
        data.addOrReplaceCard(new IdentityPhone(new IdentityLabel(2, "Work"), "7999", 1));
        assertEquals("7999", data.getPhones().get(0).getNumber());
        // The copy is queried through phones, countries and limits, so the round trip must keep
        // all three.
        IdentityCardData back = roundTrip(data);
        assertEquals(data.getPhones(), back.getPhones());
        assertEquals("Chile", back.findCountryById(3).title);
        assertTrue(back.isLimitReached("phone"));
    }

    @Test
    public void podcastMusicAndNotificationModels() throws Exception {
        Episode episode = new EpisodeParser().parse(new JSONObject()
                .put("plays", 12).put("is_favorite", true).put("position", 90).put("description", "Intro")
                .put("cover", new JSONObject().put("sizes", sizes())));
        // position is read as seconds and stored as milliseconds: 90 × 1000 = 90000.
        assertEquals(90000L, episode.getPosition());
        assertEquals(3, episode.getImage().getSizes().size());
        assertEquals(episode, roundTrip(episode));
        // Parsing the episode's own toJSONObject gives an equal episode, and null input gives
        // null.
        assertEquals(episode, new EpisodeParser().parse(episode.toJSONObject()));
        assertNull(new EpisodeParser().parse(null));

        // 125 seconds is 2 minutes 5 seconds, with the seconds shown as two digits.
        assertEquals("2:05", new MusicTrackDurationSClosure2(new MusicTrack(125)).invoke());

        NotificationButton button = roundTrip(new NotificationButton("Open", "primary", new NotificationAction("open_url", "http://x")));
        // Type primary makes the button primary, and the nested action's url survives the round
        // trip.
        assertTrue(button.isPrimary());
        assertEquals("http://x", button.getAction().getUrl());

        // A Parcel carries the same models as Android Parcelables.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(episode, 0);
        // Writing leaves the position at the end, so it is reset to 0 before reading. recycle
        // returns the Parcel to its pool.
        parcel.setDataPosition(0);
        assertEquals(episode, parcel.readParcelable(Episode.class.getClassLoader()));
        parcel.recycle();
    }

    @Test
    public void pollBackgroundsAndPolls() throws Exception {
        PollBackgroundParser parser = new PollBackgroundParser();
        JSONObject photo = new JSONObject().put("id", 1).put("color", "ff0000").put("images", sizes());
        PollBackground both = parser.parse(new JSONObject().put("photo", photo)
                .put("background", new JSONObject().put("type", "tile")));
        // With both a photo key and a background key, the result is a PhotoPoll.
        assertTrue(both instanceof PhotoPoll);
        // Colors are hex strings without '#', and ff0000 parses to Color.RED.
        assertEquals(Color.RED, both.getColor());
        assertEquals(3, ((PhotoPoll) both).getImages().size());

        PollGradient gradient = (PollGradient) parser.parse(new JSONObject().put("background", new JSONObject(
                "{\"type\":\"gradient\",\"id\":2,\"color\":\"00ff00\",\"angle\":45,"
                        + "\"points\":[{\"position\":0,\"color\":\"000000\"},{\"position\":1,\"color\":\"ffffff\"}]}")));
        assertEquals(45, gradient.getAngle());
        assertEquals(Color.WHITE, gradient.getPoints().get(1).getColor());

        PollTile tile = (PollTile) parser.parse(new JSONObject().put("background", new JSONObject()
                .put("type", "tile").put("id", 3).put("color", "0000ff").put("width", 64).put("height", 32).put("images", sizes())));
        assertEquals(64, tile.getWidth());

        // Input with neither key gives null. An unknown type throws, with the type named in the
        // message.
        assertNull(parser.parse(new JSONObject()));
        try {
            parser.parse(new JSONObject().put("background", new JSONObject().put("type", "stripes")));
            fail();
        } catch (Exception e) {
            assertEquals("Illegal poll background type = stripes", e.getMessage());
        }

        PollAnswer answer = new PollAnswer(new JSONObject("{\"id\":1,\"text\":\"Yes\",\"votes\":3,\"rate\":60.5,\"users\":{\"count\":3,\"items\":[4,5,6]}}"));
        // Voter ids come from users.items. Without votes, rate and users, the constructor throws
        // JSONException.
        assertEquals(Arrays.asList(4, 5, 6), answer.getItems());
        try {
            new PollAnswer(new JSONObject("{\"id\":1,\"text\":\"Yes\"}"));
            fail();
        } catch (JSONException expected) {
        }

        Poll poll = roundTrip(new Poll(5, -10, "Tea?", 3, false, true));
        assertEquals(-10, poll.getOwnerId());
        assertEquals("Tea?", poll.getQuestion());
        assertTrue(poll.isBoard());
    }

    @Test
    public void musicRestrictionMetaAndTrack() throws Exception {
        JSONObject json = new JSONObject().put("title", "Not available").put("icons", sizes()).put("text", "Not here")
                .put("button", new JSONObject().put("title", "More").put("action", new JSONObject().put("url", "http://x")));
        // The button URL comes from button.action.url, and the image comes from icons.
        MusicDynamicRestriction restriction = MusicDynamicRestriction.JSON_PARSER.parse(json);
        assertEquals("http://x", restriction.getBtnUrl());
        assertEquals(3, restriction.getImage().getSizes().size());
        assertEquals(restriction, MusicDynamicRestriction.JSON_PARSER.parse(restriction.toJSONObject()));
        assertEquals(restriction, roundTrip(restriction));
        // With only a title, the image is empty rather than null and the button title is null. A
        // button whose action has no url throws JSONException.
        MusicDynamicRestriction bare = MusicDynamicRestriction.JSON_PARSER.parse(new JSONObject().put("title", "T"));
        assertTrue(bare.getImage().isEmpty());
        assertNull(bare.getBtnTitle());
        try {
            MusicDynamicRestriction.JSON_PARSER.parse(new JSONObject().put("title", "T")
                    .put("button", new JSONObject().put("title", "More").put("action", new JSONObject())));
            fail();
        } catch (JSONException expected) {
        }

        // An empty object is expected to throw JSONException.
        Meta meta = roundTrip(Meta.PARSER.parse(new JSONObject().put("content_type", "audio").put("track_code", "c1")));
        assertEquals("audio", meta.contentType);
        assertEquals("c1", meta.trackCode);
        try {
            Meta.PARSER.parse(new JSONObject());
            fail();
        } catch (JSONException expected) {
        }

        assertEquals(125, new MusicTrackParser().parse(new JSONObject().put("duration", 125)).getDuration());
    }

    @Test
    public void notificationsResponseParsesAndRoundTrips() throws Exception {
        JSONObject json = new JSONObject("{\"new_notifications_count\":2,\"friend_requests\":1,\"server_time\":1000,"
                + "\"friendRequests\":{\"profile\":{\"id\":5,\"first_name\":\"Ann\",\"last_name\":\"Lee\"},\"count\":1,\"count_unread\":1},"
                + "\"notifications\":{\"ttl\":60,\"last_viewed\":900,\"next_from\":\"n2\","
                + "\"profiles\":[{\"id\":7,\"first_name\":\"Bob\",\"last_name\":\"Ray\"}],"
                + "\"items\":[{\"id\":\"n1\",\"type\":\"like\",\"date\":950,\"from_id\":7,\"text\":\"liked\","
                + "\"buttons\":[{\"label\":\"Open\",\"type\":\"primary\",\"action\":{\"type\":\"open_url\",\"url\":\"http://x\"}}]}, 3]}}");
        // Items hold the friend-request block first, then the notifications. The bare 3 among the
        // notification items is not an object, and with it left out there are 2 items.
        NotificationsGetResponse response = new NotificationsGetResponseParser().parse(json);
        assertEquals(2, response.getItems().size());
        assertEquals("Ann", response.getItems().get(0).getFriendRequests().getProfile().getFirstName());
        NotificationItem item = response.getItems().get(1).getNotification();
        // The owner is resolved by from_id 7 against the profiles list.
        assertEquals("Bob", item.getOwner().getFirstName());
        assertTrue(item.getButtons().get(0).isPrimary());
        assertEquals(60, (int) response.getTtl());
        assertEquals("n2", response.getNextFrom());

        // After the round trip, lastViewed, the button action and the unread count are kept, but
        // nextFrom comes back null.
        NotificationsGetResponse back = roundTrip(response);
        assertEquals(900, (int) back.getLastViewed());
        assertEquals("http://x", back.getItems().get(1).getNotification().getButtons().get(0).getAction().getUrl());
        assertEquals(1, back.getItems().get(0).getFriendRequests().getCountUnread());
        assertNull(back.getNextFrom());
        // Without a ttl key the parser reports 0.
        assertEquals(0, (int) new NotificationsGetResponseParser().parse(new JSONObject()).getTtl());
    }

    @Test
    public void verifyInfoWritesItsMarksAsOneOrZero() throws Exception {
        JSONObject json = new VerifyInfoJSONSerialize(true, false).toJSONObject();
        // assertEquals against a boxed int needs an Integer in the JSON, so the flags must be
        // stored as 1 and 0, not as booleans or longs.
        assertEquals(1, json.get("verified"));
        assertEquals(0, json.get("trending"));
    }
}
