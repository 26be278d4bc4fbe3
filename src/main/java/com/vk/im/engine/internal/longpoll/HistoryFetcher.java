/*
 * Loads the newest message of a conversation, along with its dialog and profiles, for each peer id
 * passed to accept. It collects the results into containers the caller supplies, so they build up
 * across a whole pass over peer ids. The sparse array gains the dialog keyed by the dialog id the
 * server returns, the map gains the message only when one exists, and the profile info is merged
 * in each time. Whether the request waits for the network comes from the loader.
 */
package com.vk.im.engine.internal.longpoll;

import android.util.SparseArray;

import com.vk.api.internal.ApiManager;
import com.vk.core.extensions.SparseArrayExt;
import com.vk.im.engine.internal.api_commands.messages.MessagesGetHistoryApiCmd;
import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.utils.collection.IntCollection;

import java.util.HashMap;

import kotlin.collections.CollectionsKt;

final class HistoryFetcher implements IntCollection.IntConsumer {
  final /* synthetic */ MissedLoader loader;
  final /* synthetic */ ApiManager apiManager;
  final /* synthetic */ SparseArray items;
  final /* synthetic */ HashMap messages;
  final /* synthetic */ ProfilesSimpleInfo profiles;

  HistoryFetcher(MissedLoader missedLoader, ApiManager apiManager, SparseArray sparseArray, HashMap hashMap, ProfilesSimpleInfo profilesSimpleInfo) {
    loader = missedLoader;
    this.apiManager = apiManager;
    items = sparseArray;
    messages = hashMap;
    profiles = profilesSimpleInfo;
  }

  public final void accept(int peerId) {
    // Asking for one message before Integer.MAX_VALUE fetches only the latest message of the
    // conversation.
    MessagesGetHistoryApiCmd.Result cmd = apiManager.execute(new MessagesGetHistoryApiCmd.Builder().peerId(peerId).mode(MessagesGetHistoryApiCmd.Mode.BEFORE, Integer.MAX_VALUE).limit(1).awaitNetwork(MissedLoader.isAwaitNetwork(loader)).build());
    int dialogId = cmd.getDialog().getId();
    Msg msg = CollectionsKt.firstOrNull(cmd.getMsgs());
    SparseArrayExt.set(items, dialogId, cmd.getDialog());
    if (msg != null) {
      messages.put(dialogId, msg);
    }
    profiles.add(cmd.getProfiles());
  }
}
