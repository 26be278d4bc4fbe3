/*
 * Mutable holder that LongPollInitParser fills field by field from one reply. The trailing field
 * comments name the JSON key each value is read from, and toString prints every field, including
 * the key.
 */
package com.vk.im.engine.internal.api_commands.c;

import com.vk.im.engine.models.AccountCounters;

public class LongPollInitResponse {
    public String lpLiveServer; // server
    public String lpLiveKey; // key
    public long lpLiveTs; // ts
    public long lpHistoryPts; // pts
    public AccountCounters counters;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Response{");
        sb.append("lpLiveServer='").append(lpLiveServer).append('\'');
        sb.append(", lpLiveKey='").append(lpLiveKey).append('\'');
        sb.append(", lpLiveTs=").append(lpLiveTs);
        sb.append(", lpHistoryPts=").append(lpHistoryPts);
        sb.append(", counters=").append(counters);
        sb.append('}');
        return sb.toString();
    }
}
