/*
 * Defines two sets of key constants. The long values are bit masks for testing keys in a key state
 * word. Several remote (YKQ) masks share values: UP and X are 0x4, DOWN and Y are 0x8, L and A are
 * 0x1, R and B are 0x2, START and SELECT are 0x10, so one word cannot tell them apart. The short
 * values are key event codes whose press code ends in 0 and whose release code is that value plus
 * 1, for example 10 and 11 for up. The back key instead uses 52 and 53.
 */
package com.solmevo.jianyan;

/**
 * Holds only static final constants, so callers read them as ZTYNkey.NAME and never need an
 * instance. Pad keys use codes 10 to 53 and remote keys 60 to 151, so the two ranges do not
 * overlap. ZTYNDevice fills its default keys and ykqkeys arrays with release codes from these
 * ranges.
 */
public class ZTYNkey {

	/**
	 * 上
	 */
	public static final long UP_KEY = 0x1;

	/**
	 * 下
	 */
	public static final long DOWN_KEY = 0x2;

	/**
	 * 左
	 */
	public static final long LEFT_KEY = 0x4;

	/**
	 * 右
	 */
	public static final long RIGHT_KEY = 0x8;

	/**
	 * 选择键
	 */
	public static final long MODEL_KEY = 0x10;

	/**
	 * 返回键
	 */
	public static final long BACK_KEY = 0x20;

	/**
	 * 上
	 */
	public static final long YKQ_UP_KEY = 0x4;

	/**
	 * 下
	 */
	public static final long YKQ_DOWN_KEY = 0x8;

	/**
	 * X键
	 */
	public static final long YKQ_X_KEY = 0x4;

	/**
	 * Y键
	 */
	public static final long YKQ_Y_KEY = 0x8;

	/**
	 * L键
	 */
	public static final long YKQ_L_KEY = 0x1;

	/**
	 * R键
	 */
	public static final long YKQ_R_KEY = 0x2;

	/**
	 * start键
	 */
	public static final long YKQ_START_KEY = 0x10;

	/**
	 * select键
	 */
	public static final long YKQ_SELECT_KEY = 0x10;

	/**
	 * A键
	 */
	public static final long YKQ_A_KEY = 0x1;

	/**
	 * B键
	 */
	public static final long YKQ_B_KEY = 0x2;

	/**
	 * 上按下
	 */
	public static final short ZT_UP_KEY_P = 10;
	/**
	 * 上松开
	 */
	public static final short ZT_UP_KEY_R = 11;

	/**
	 * 下按下
	 */
	public static final short ZT_DOWN_KEY_P = 20;
	/**
	 * 下松开
	 */
	public static final short ZT_DOWN_KEY_R = 21;

	/**
	 * 左按下
	 */
	public static final short ZT_LEFT_KEY_P = 30;
	/**
	 * 左松开
	 */
	public static final short ZT_LEFT_KEY_R = 31;

	/**
	 * 右按下
	 */
	public static final short ZT_RIGHT_KEY_P = 40;
	/**
	 * 右松开
	 */
	public static final short ZT_RIGHT_KEY_R = 41;

	/**
	 * 选择键按下
	 */
	public static final short ZT_MODEL_KEY_P = 50;
	/**
	 * 选择键松开
	 */
	public static final short ZT_MODEL_KEY_R = 51;

	/**
	 * 返回键按下
	 */
	public static final short ZT_BACK_KEY_P = 52;
	/**
	 * 返回键松开
	 */
	public static final short ZT_BACK_KEY_R = 53;

	/**
	 * X键按下
	 */
	public static final short ZT_YKQ_X_KEY_P = 80;
	/**
	 * X键松开
	 */
	public static final short ZT_YKQ_X_KEY_R = 81;

	/**
	 * Y键按下
	 */
	public static final short ZT_YKQ_Y_KEY_P = 90;
	/**
	 * Y键松开
	 */
	public static final short ZT_YKQ_Y_KEY_R = 91;

	/**
	 * select按下
	 */
	public static final short ZT_YKQ_SELECT_KEY_P = 100;
	/**
	 * select键松开
	 */
	public static final short ZT_YKQ_SELECT_KEY_R = 101;

	/**
	 * L键按下
	 */
	public static final short ZT_YKQ_L_KEY_P = 110;
	/**
	 * L键松开
	 */
	public static final short ZT_YKQ_L_KEY_R = 111;

	/**
	 * R键按下
	 */
	public static final short ZT_YKQ_R_KEY_P = 120;
	/**
	 * R键松开
	 */
	public static final short ZT_YKQ_R_KEY_R = 121;

	/**
	 * 上按下
	 */
	public static final short ZT_YKQ_UP_KEY_P = 130;
	/**
	 * 上松开
	 */
	public static final short ZT_YKQ_UP_KEY_R = 131;

	/**
	 * 下按下
	 */
	public static final short ZT_YKQ_DOWN_KEY_P = 140;
	/**
	 * 下松开
	 */
	public static final short ZT_YKQ_DOWN_KEY_R = 141;

	/**
	 * start 按下
	 */
	public static final short ZT_YKQ_START_KEY_P = 150;
	/**
	 * start 松开
	 */
	public static final short ZT_YKQ_START_KEY_R = 151;

	/**
	 * A键按下
	 */
	public static final short ZT_YKQ_A_KEY_P = 60;
	/**
	 * A键松开
	 */
	public static final short ZT_YKQ_A_KEY_R = 61;

	/**
	 * B键按下
	 */
	public static final short ZT_YKQ_B_KEY_P = 70;
	/**
	 * B键松开
	 */
	public static final short ZT_YKQ_B_KEY_R = 71;

}
