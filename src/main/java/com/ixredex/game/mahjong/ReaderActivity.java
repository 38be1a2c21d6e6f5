/*
 * Reader screen that takes all its behaviour unchanged from ReaderFragment.
 */
package com.ixredex.game.mahjong;

public class ReaderActivity extends ReaderFragment
{
}
