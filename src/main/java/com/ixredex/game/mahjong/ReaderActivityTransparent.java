/*
 * Same reader as ReaderFragment; the legal-notice button in ReaderFragment opens this class.
 */
package com.ixredex.game.mahjong;

public class ReaderActivityTransparent extends ReaderFragment
{

}
