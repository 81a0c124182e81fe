package com.game.sdk.domain;

/**
 * The type of YTAppService.ds, which nothing reads yet.
 */
public class DesDeclaration {
}
