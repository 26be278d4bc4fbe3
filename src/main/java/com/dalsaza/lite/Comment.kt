package com.dalsaza.lite

/** A comment of the app (a wall comment is a NewsComment). */
interface Comment
