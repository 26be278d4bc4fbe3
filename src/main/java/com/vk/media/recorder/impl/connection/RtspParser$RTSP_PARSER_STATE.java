/*
 * Four parser states: interleaved data, status line, header line and body.
 */
package com.vk.media.recorder.impl.connection;

enum RTSP_PARSER_STATE {
	INTERLEAVED,
	STATUS_LINE,
	HDR_LINE,
	BODY;

}
