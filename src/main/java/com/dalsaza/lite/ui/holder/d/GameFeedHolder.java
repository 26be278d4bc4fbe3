/*
 * Binds one game feed entry into a row with the user's avatar, a thumbnail and a styled line of
 * text chosen by entry type. bindEntry loads both images, then reuses the text cached on the entry
 * or builds it once with buildText, whose wording and time depend on the displayMode fixed at
 * construction. Tapping the avatar opens the user's profile through the id stored as its tag,
 * while z() opens the games section, the game's card or the game itself, using the values given to
 * setSource.
 */
package com.dalsaza.lite.ui.holder.d;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.ui.Font;
import com.vk.core.ui.themes.VKThemeHelper;
import com.vk.core.util.TimeUtils;
import com.vk.dto.common.ImageSize;
import com.vk.dto.games.GameFeedEntry;
import com.vk.imageloader.view.VKImageView;
import com.vk.profile.ui.BaseProfileFragment;
import com.dalsaza.lite.GameCardActivity;
import com.dalsaza.lite.data.Games;
import com.dalsaza.lite.ui.holder.RecyclerHolder;
import com.dalsaza.lite.utils.L;
import com.dalsaza.lite.utils.SpanHelper;
import com.dalsaza.lite.utils.TypefaceSpanAssets;

import me.grishka.appkit.utils.V;
import me.grishka.appkit.views.UsableRecyclerView;

public class GameFeedHolder extends RecyclerHolder<GameFeedEntry> implements View.OnClickListener, UsableRecyclerView.c {
   private boolean openInCard = false;
   private String refId;
   private String refSource;
   private final int displayMode;
   private final TextView titleView;
   private final VKImageView imageView;
   private final VKImageView thumbView;

   /**
    * displayMode 0 adds no time to the text; 2 drops the app title, puts the time on its own line
    * and hides the thumbnail; any other value keeps the title and appends the time inline.
    */
   public GameFeedHolder(ViewGroup parent, int displayMode) {
      super(2131492939, parent);
      this.displayMode = displayMode;
      this.titleView = (TextView)this.findView(2131363661);
      this.imageView = (VKImageView)this.findView(2131363662);
      this.imageView.setOnClickListener(this);
      this.thumbView = (VKImageView)this.findView(2131363660);
      if (displayMode == 2) {
         this.thumbView.setVisibility(8);
      }

   }

   /**
    * Renders an int in bold; for example, 1500 becomes the bold text "1500" with no grouping.
    */
   private static CharSequence numberText(int value) {
      return boldText(String.valueOf(value));
   }

   private static CharSequence boldText(String text) {
      Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
      spannable.setSpan(new TypefaceSpanAssets(Font.getBoldTypeface()), 0, spannable.length(), 0);
      return spannable;
   }

   private static CharSequence coloredText(String text, int color) {
      Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
      spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), 0);
      return spannable;
   }

   private static CharSequence boldColoredText(String text, int color) {
      Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
      spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), 0);
      spannable.setSpan(new TypefaceSpanAssets(Font.getBoldTypeface()), 0, spannable.length(), 0);
      return spannable;
   }

   /**
    * Returns the holder itself so it can be chained after construction; only z() reads these
    * values, so they must be set before the row is clicked.
    */
   public GameFeedHolder setSource(boolean openInCard, String refSource, String refId) {
      this.openInCard = openInCard;
      this.refSource = refSource;
      this.refId = refId;
      return this;
   }

   public void bindEntry(GameFeedEntry entry) {
      // onClick casts this tag back to Integer, so the avatar must be bound before it is clicked.
      this.imageView.setTag(entry.user.id);
      this.imageView.loadUrl(entry.user.photo);
      String thumbUrl;
      // The thumbnail uses the game's icon unless the entry is a stickers achievement. Otherwise
      // it uses the entry's own image at the size found for the same width. It falls back to an
      // empty URL when neither applies or no size matches.
      if(entry.app != null && entry.type != GameFeedEntry.Type.stickers_achievement) {
         thumbUrl = entry.app.icon.getImageByWidth(V.a(48.0F)).getUrl();
      } else if(entry.image != null) {
         ImageSize size = entry.image.findSize(V.a(48.0F));
         if(size != null) {
            thumbUrl = size.getUrl();
         } else {
            thumbUrl = "";
         }
      } else {
         thumbUrl = "";
      }

      this.thumbView.loadUrl(thumbUrl);
      // The built text is cached on the entry
      CharSequence cachedText = (CharSequence)entry.getCachedText();
      CharSequence text = cachedText;
      // The text is built once per entry object, so later binds of the same entry skip the theme
      // colour lookups and formatting.
      if(cachedText == null) {
         text = this.buildText(entry);
         entry.setCachedText(text);
      }

      this.titleView.setText(text);
   }

   /**
    * Picks a format string by entry type, the user's gender and whether the app title may be
    * shown, and fills it with styled pieces through SpanHelper.format. It then appends a time in
    * every mode except 0. For example, a level entry for a female user in mode 1 with a titled app
    * uses the three-argument string: bold coloured name, bold level and coloured title. That is
    * followed by a space and the time formatted with the context.
    */
   CharSequence buildText(GameFeedEntry entry) {
      int nameColor = VKThemeHelper.resolveColor(2130969806);
      int appColor = VKThemeHelper.resolveColor(2130969803);
      int timeColor = VKThemeHelper.resolveColor(2130969809);
      SpannableStringBuilder builder = new SpannableStringBuilder();
      CharSequence userName = boldColoredText(entry.user.fullName, nameColor);
      boolean noAppTitle;
      // A missing app or an empty title falls back to the shorter strings without the title, just
      // as compact mode does.
      if(entry.app == null || TextUtils.isEmpty(entry.app.title)) {
         noAppTitle = true;
      } else {
         noAppTitle = false;
      }

      // Mode 2 leaves out the app title and puts the time on its own line
      boolean compact;
      if(this.displayMode == 2) {
         compact = true;
      } else {
         compact = false;
      }

      int stringId;
      switch (entry.type) {
         case level:
            if(!compact && !noAppTitle) {
               if(entry.user.female) {
                  stringId = 2131821492;
               } else {
                  stringId = 2131821494;
               }

               builder.append(SpanHelper.format(this.getString(stringId), userName, numberText(entry.level), coloredText(entry.app.title, appColor)));
            } else {
               if(entry.user.female) {
                  stringId = 2131821493;
               } else {
                  stringId = 2131821495;
               }

               builder.append(SpanHelper.format(this.getString(stringId), userName, numberText(entry.level)));
            }
            break;
         case achievement:
            if(!compact && !noAppTitle) {
               builder.append(SpanHelper.format(this.getString(2131821470), userName, entry.achievementName, coloredText(entry.app.title, appColor)));
            } else {
               builder.append(SpanHelper.format(this.getString(2131821471), userName, boldText(entry.achievementName)));
            }
            break;
         case score:
            if(!compact && !noAppTitle) {
               if(entry.user.female) {
                  stringId = 2131821513;
               } else {
                  stringId = 2131821515;
               }

               builder.append(SpanHelper.format(this.getString(stringId), userName, numberText(entry.score), coloredText(entry.app.title, appColor)));
            } else {
               if(entry.user.female) {
                  stringId = 2131821514;
               } else {
                  stringId = 2131821516;
               }

               builder.append(SpanHelper.format(this.getString(stringId), userName, numberText(entry.score)));
            }
            break;
         // Sticker achievements join their own title, text and subtitle instead of using a format
         // string, and add nothing when that data is null.
         case stickers_achievement:
            GameFeedEntry.StickersAchievement stickers = entry.stickersAchievement;
            if(stickers != null) {
               builder.append(boldColoredText(stickers.title, nameColor)).append(stickers.text).append(coloredText(stickers.subtitle, appColor));
            }
            break;
         default:
            if(entry.user.female) {
               stringId = 2131821485;
            } else {
               stringId = 2131821486;
            }

            builder.append(SpanHelper.format(this.getString(stringId), userName, coloredText(entry.app.title, appColor)));
      }

      if(this.displayMode != 0) {
         Spannable.Factory factory = Spannable.Factory.getInstance();
         String time;
         // In compact mode the appended text is a space, then a newline, then the time, so the
         // time sits on its own line; other modes place the context-aware time inline after the
         // space.
         if(compact) {
            StringBuilder timeBuilder = new StringBuilder();
            timeBuilder.append("\n");
            timeBuilder.append(TimeUtils.formatTime(entry.time));
            time = timeBuilder.toString();
         } else {
            time = TimeUtils.formatTime(entry.time, this.getContext());
         }

         Spannable timeText = factory.newSpannable(time);
         timeText.setSpan(new ForegroundColorSpan(timeColor), 0, timeText.length(), 0);
         builder.append(" ").append(timeText);
      }

      return builder;
   }

   public void bind(GameFeedEntry entry) {
      this.bindEntry(entry);
   }

   @Override
   public void onClick(View view) {
      (new BaseProfileFragment.Builder((Integer)view.getTag())).open(this.getContext());
   }

   /**
    * Sticker achievements open the games section whatever the app is. Otherwise openInCard chooses
    * between the game's card and launching the game, which casts the context to Activity. A
    * missing app is only logged.
    */
   public void z() {
      if(this.getItem().type == GameFeedEntry.Type.stickers_achievement) {
         Games.open(this.getContext());
      } else if(this.getItem().app != null) {
         if(!this.openInCard) {
            Games.openApp(this.getItem().app, null, (Activity)this.getContext(), this.refSource, this.refId);
         } else {
            GameCardActivity.start(this.getContext(), this.refSource, this.refId, this.getItem().app);
         }
      } else {
         L.e("vk", "[GameFeedHolder]", "app = null");
      }

   }
}
