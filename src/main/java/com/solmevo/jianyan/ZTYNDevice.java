/*
 * Keeps live per-player readings (force, tempo, heart rate, angles, key codes) as public fields of
 * ZTYNDevice instances in the static ztyn_player array. Static fields beside them hold the device
 * identity and the LLC scale values. InitDeviceData clears the identity, makes a two-slot array,
 * then runs each per-device Init method in turn. Each of those methods puts new instances into the
 * slots, so whichever runs last decides what the slots hold; after InitDeviceData both slots come
 * from InitDanceMatData. InitLLCData only resets the static scale fields.
 */
package com.solmevo.jianyan;

public class ZTYNDevice {
	public int tempo;
	public int pullforce;
	public int realforce;
	public int heartrate;
	public int spo;
	public int battery;
	public int calorie;
	public int rowingcount;
	public short key;
	/**
	 * Holds up to six key codes per player. The Init methods write the first four as 11, 21, 31,
	 * 41 (from (i + 1) * 10 + 1), which equal the release codes ZT_UP_KEY_R through ZT_RIGHT_KEY_R
	 * in ZTYNkey. InitDanceMatData also writes 51 and 61 into the last two slots.
	 */
	public short[] keys = new short[6];


	public int resistance;
	public int speedSignal;

	public int leftForce = 0;
	public int rightForce = 0;

	public int passid;

	// 跳舞毯
	public int position = 1; // 位置，一人时1,双人时1为左方人，2为右方人

	public long ykqcurkey1;
	public long ykqlastkey1;
	public long ykqcurkey2;
	public long ykqlastkey2;

	/**
	 * Ten remote key codes, which InitDanceMatData fills as 61 + i * 10, giving 61, 71 … 151: the
	 * release codes ZT_YKQ_A_KEY_R through ZT_YKQ_START_KEY_R.
	 */
	public short[] ykqkeys = new short[10];

	public int curkey, lastkey, shstate;
	/**
	 * Static, so every player instance shares this one value; InitDeviceData resets it together
	 * with deviceName and pid.
	 */
	public static int deviceType;
	public static String deviceName = "";
	public float devicespeed;
	public static short pid;// 原产品型号

	public static String devicedata = "";

	/**
	 * Each Init method creates this array only when it is null (length 1 or 2, depending on the
	 * method) and otherwise reuses it, replacing slot 0, or slots 0 and 1, with new instances.
	 */
	public static ZTYNDevice[] ztyn_player;

	// 陀螺仪
	public short ringXAngle;
	public short ringYAngle;
	public short ringZAngle;
	public short ringDCAngle;

	public short legXAngle;
	public short legYAngle;
	public short legZAngle;

	public static String llcAddress = ""; // LLC秤的mac地址

	public static boolean isLLCUse = false;
	public static int llcWeight = 0;
	public static int llcResistor = 0;
	public static int llcUnit = 0;
	public static int llcDecimals = 0;
	public static int llcDataType = 0;

	public static void InitDeviceData() {
		deviceName = "";
		deviceType = 0;
		pid = 0;
		// Two slots are needed because InitZuHeQiData and InitDanceMatData write index 1, which
		// throws ArrayIndexOutOfBoundsException on a one-slot array.
		ztyn_player = new ZTYNDevice[2];

		InitRowingData();
		InitBicycleData();
		InitSkiMachineData();
		InitZuHeQiData();
		InitRingData();
		InitDanceMatData();
		InitLLCData();
	}

	public static void InitRowingData() {

		// 设备1的按键值
		if (ztyn_player == null) {
			ztyn_player = new ZTYNDevice[1];
		}

		if (ztyn_player != null) {
			for (int k = 0; k < 1; k++) {
				// A fresh instance starts with every field at its declared default, so fields not
				// set below keep their defaults (position is 1) rather than earlier readings.
				ztyn_player[k] = new ZTYNDevice();
				ztyn_player[k].devicespeed = 0;
				ztyn_player[k].curkey = 0;
				ztyn_player[k].lastkey = 0;

				// 按键值为0
				ztyn_player[k].key = 0;

				// //=== 划船机按键模拟
				for (int i = 0; i < 4; i++) {
					ztyn_player[k].keys[i] = (short) ((i + 1) * 10 + 1);
				}
				// ///=== 划船机按键模拟结束

				// 赋值采集到的数据
				ztyn_player[k].pullforce = 0;
				ztyn_player[k].tempo = 0;
				ztyn_player[k].heartrate = 0;
				ztyn_player[k].spo = 0;
				ztyn_player[k].battery = 0;
				ztyn_player[k].calorie = 0;
				ztyn_player[k].rowingcount = 0;
				ztyn_player[k].realforce = 0;

				ztyn_player[k].shstate = 0;

			}
		}
	}

	public static void InitBicycleData() {

		// 设备1的按键值
		if (ztyn_player == null) {
			ztyn_player = new ZTYNDevice[1];
		}

		for (int k = 0; k < 1; k++) {
			ztyn_player[k] = new ZTYNDevice();
			ztyn_player[k].devicespeed = 0;
			ztyn_player[k].curkey = 0;
			ztyn_player[k].lastkey = 0;

			// 按键值为0
			ztyn_player[k].key = 0;

			// //=== 单车按键模拟
			for (int i = 0; i < 4; i++) {
				ztyn_player[k].keys[i] = (short) ((i + 1) * 10 + 1);
			}
			// ///=== 单车按键模拟结束

			// 赋值采集到的数据
			ztyn_player[k].heartrate = 0;
			ztyn_player[k].resistance = 0;
			ztyn_player[k].speedSignal = 0;
		}
	}

	public static void InitSkiMachineData() {

		if (ztyn_player == null) {
			ztyn_player = new ZTYNDevice[1];
		}

		for (int k = 0; k < 1; k++) {
			ztyn_player[k] = new ZTYNDevice();
			ztyn_player[k].devicespeed = 0;
			ztyn_player[k].curkey = 0;
			ztyn_player[k].lastkey = 0;

			// 按键值为0
			ztyn_player[k].key = 0;

			// //=== 按键模拟
			for (int i = 0; i < 4; i++) {
				ztyn_player[k].keys[i] = (short) ((i + 1) * 10 + 1);
			}
			// ///=== 按键模拟结束

			// 赋值采集到的数据
			ztyn_player[k].heartrate = 0;

			ztyn_player[k].leftForce = 0;// 左拉力
			ztyn_player[k].rightForce = 0;// 右拉力

			ztyn_player[k].position = 1;
		}
	}

	/**
	 * Writes both slots, so ztyn_player must have at least two; if an earlier Init method left it
	 * at length 1, index 1 throws ArrayIndexOutOfBoundsException.
	 */
	public static void InitZuHeQiData() {
		if (ztyn_player == null) {
			ztyn_player = new ZTYNDevice[2];
		}

		for (int k = 0; k < 2; k++) {
			ztyn_player[k] = new ZTYNDevice();
			ztyn_player[k].devicespeed = 0;
			ztyn_player[k].curkey = 0;
			ztyn_player[k].lastkey = 0;
			ztyn_player[k].key = 0;
			for (int i = 0; i < 4; i++) {
				ztyn_player[k].keys[i] = (short) ((i + 1) * 10 + 1);
			}

			ztyn_player[k].heartrate = 0;
		}
	}

	public static void InitRingData() {
		// 设备1的按键值
		if (ztyn_player == null) {
			ztyn_player = new ZTYNDevice[1];
		}

		if (ztyn_player != null) {
			for (int k = 0; k < 1; k++) {
				ztyn_player[k] = new ZTYNDevice();
				ztyn_player[k].devicespeed = 0;
				ztyn_player[k].curkey = 0;
				ztyn_player[k].lastkey = 0;

				// 按键值为0
				ztyn_player[k].key = 0;

				// //=== 按键模拟
				for (int i = 0; i < 4; i++) {
					ztyn_player[k].keys[i] = (short) ((i + 1) * 10 + 1);
				}
				// ///=== 按键模拟结束

				// 赋值采集到的数据
				ztyn_player[k].pullforce = 0;
				ztyn_player[k].ringXAngle = 0;
				ztyn_player[k].ringYAngle = 0;
				ztyn_player[k].ringZAngle = 0;
				ztyn_player[k].legXAngle = 0;
				ztyn_player[k].legYAngle = 0;
				ztyn_player[k].legZAngle = 0;

				ztyn_player[k].passid = 0;

			}
		}
	}

	public static void InitDanceMatData() {
		// 设备1的按键值
		if (ztyn_player == null) {
			ztyn_player = new ZTYNDevice[2];
		}

		if (ztyn_player != null) {
			for (int k = 0; k < 2; k++) {
				ztyn_player[k] = new ZTYNDevice();
				ztyn_player[k].devicespeed = 0;
				ztyn_player[k].curkey = 0;
				ztyn_player[k].lastkey = 0;

				// 按键值为0
				ztyn_player[k].key = 0;

				// //=== 跳舞毯按键模拟
				for (int i = 0; i < 6; i++) {
					ztyn_player[k].keys[i] = (short) ((i + 1) * 10 + 1);
				}
				// ///=== 跳舞毯按键模拟结束

				ztyn_player[k].ykqcurkey1 = 0;
				ztyn_player[k].ykqlastkey1 = 0;
				ztyn_player[k].ykqcurkey2 = 0;
				ztyn_player[k].ykqlastkey2 = 0;

				for (int i = 0; i < ztyn_player[k].ykqkeys.length; i++) {
					ztyn_player[k].ykqkeys[i] = (short) (61 + i * 10);
				}

			}
		}
	}

	/**
	 * Touches only the static scale fields and never ztyn_player, so it can run before any player
	 * array exists.
	 */
	public static void InitLLCData() {
		isLLCUse = false;
		llcAddress = "";
		llcWeight = 0;
		llcResistor = 0;
		llcUnit = 0;
		llcDecimals = 0;
		llcDataType = 0;
	}
}
