package com.ixredex.game.mahjong;

/**
 * Raw resource id for the effect played after adjusting sound volume.
 */
public final class R$raw {
	public static final int fx_found=0x7f050000;
}
