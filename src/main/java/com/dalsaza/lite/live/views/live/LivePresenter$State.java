package com.dalsaza.lite.live.views.live;

/**
 * Display states of the live presenter, starting from NOT_INITED.
 */
enum State
{
    NOT_INITED,
    LIVE,
    UPCOMING,
    FINISHED,
    FINISHED_PLAY
}
