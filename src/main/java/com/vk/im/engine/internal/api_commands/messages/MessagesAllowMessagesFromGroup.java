/*
 * Builds and runs the messages.allowMessagesFromGroup API call for one group. A Builder gathers
 * the group id and a boolean, and the private constructor rejects incomplete or invalid input.
 * requestAllow sends the call with group_id, then reads the reply with IntResponseParser and
 * returns true only when that integer equals 1.
 */
package com.vk.im.engine.internal.api_commands.messages;

import android.support.annotation.NonNull;

import com.vk.api.internal.MethodCall;
import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.internal.ApiCommand;

import java.io.IOException;

/**
 * messages.allowMessagesFromGroup
 */
public class MessagesAllowMessagesFromGroup extends ApiCommand<Boolean> {
    private final int groupId;
    private final boolean awaitNetwork;

    private MessagesAllowMessagesFromGroup(Builder builder) {
        // Both setters must have been called. An unset or non-positive group id such as 0 or -5,
        // or a missing setAllow call, throws IllegalArgumentException before any request exists.
        if (!builder.groupIdSet) {
            throw new IllegalArgumentException("groupId is not defined");
        } else if (builder.groupId <= 0) {
            throw new IllegalArgumentException("Illegal groupId value: " + builder.groupId);
        }

        if (!builder.awaitNetworkSet) {
            throw new IllegalArgumentException("awaitNetwork is not defined");
        }

        this.groupId = builder.groupId;
        this.awaitNetwork = builder.allow;
    }

    @Override
    protected Boolean a(@NonNull VKApiManager vkapiManager) throws InterruptedException, IOException, VKApiException {
        return requestAllow(vkapiManager);
    }

    @NonNull
    protected Boolean requestAllow(VKApiManager vkapiManager) throws InterruptedException, IOException, VKApiException {
        MethodCall mc = new MethodCall.Builder()
                .method("messages.allowMessagesFromGroup")
                .param("group_id", groupId)
                .awaitNetwork(awaitNetwork)
                .version("5.93")
                .build();
        // The reply {"response":1} gives true and any other integer gives false. A reply without a
        // numeric response fails inside the parser instead.
        return 1 == vkapiManager.b(mc, new IntResponseParser());
    }

    public static class Builder {
        private int groupId = 0;
        private boolean allow = false;

        /**
         * These flags record whether each setter ran, because the defaults 0 and false cannot be
         * told apart from values passed in.
         */
        private boolean groupIdSet = false;
        private boolean awaitNetworkSet = false;

        @NonNull
        public Builder setGroupId(int groupId) {
            this.groupId = groupId;

            groupIdSet = true;
            return this;
        }

        @NonNull
        public Builder setAllow(boolean allow) {
            this.allow = allow;

            awaitNetworkSet = true;
            return this;
        }

        @NonNull
        public MessagesAllowMessagesFromGroup build() {
            return new MessagesAllowMessagesFromGroup(this);
        }
    }
}
