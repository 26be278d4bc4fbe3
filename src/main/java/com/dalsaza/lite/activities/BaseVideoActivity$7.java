package com.dalsaza.lite.activities;

import com.vk.api.base.ApiCallback;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.core.util.ToastUtils;
import com.dalsaza.lite.data.Friends;

class BaseVideoActivity$7
  implements ApiCallback<Integer>
{
  final BaseVideoActivity activity;
  
  BaseVideoActivity$7(BaseVideoActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onError(VKApiExecutionException e)
  {
    ToastUtils.show(2131821192);
  }
  
  /**
   * The Integer result is never read. Any success drops the owner from Friends, clears both friend
   * flags, and rebuilds the menu to match.
   */
  @Override
  public void onSuccess(Integer result)
  {
    Friends.remove(this.activity.video.ownerId);
    BaseVideoActivity.setFriendState(this.activity, false);
    this.activity.video.isFriend = false;
    this.activity.invalidateOptionsMenu();
  }
}
