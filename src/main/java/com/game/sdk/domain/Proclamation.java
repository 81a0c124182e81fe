package com.game.sdk.domain;

/**
 * 公告: the type of YTAppService.proclamation, which nothing reads yet.
 */
public class Proclamation {
}
