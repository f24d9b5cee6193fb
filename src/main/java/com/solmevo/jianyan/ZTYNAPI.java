/*
 * Parses raw byte frames into the static shared state of ZTYNDevice. DataRead is the entry point.
 * It stores a hex dump, picks a frame layout by length and marker bytes, checks an additive
 * checksum where the layout has one, and writes fields into ztyn_player entries indexed by
 * ZTYNDevice.pid or by the fixed indexes 0 and 1. Key bytes pass through the Keybd and ykqkey
 * helpers, which turn changed bits into press or release codes. Their last-key state persists
 * between calls, so frames must be fed in arrival order.
 */
package com.solmevo.jianyan;

import android.util.Log;

public class ZTYNAPI {
	public static String TAG="ZTYNAPI";
	
	/**
	 * Each byte is masked to 0..255, written as two lowercase hex digits and separated from the
	 * next by one space. For example, {0x0A, (byte)0xFF} gives "0a ff", and an empty array gives
	 * "".
	 */
	public String printIntString(byte[] data)
	{
		String msg = "";
		String tmp;
		for(int i=0;i<data.length;i++)
		{
			tmp = Integer.toHexString(data[i]&0xFF);
			
			if(tmp.length() == 1){
				tmp = "0" +tmp;
			}
			msg += tmp;
			
			if(i < data.length -1){
				msg += " ";
			}
		}
		return msg;
	}
	//检验数据包是否正确。
	public boolean CheckData(byte[] data,int start,int end){
		//累加和校验
		int checksum=0;
		// Adds the signed bytes from start inclusive to end exclusive, then compares only the low
		// 8 bits with the byte at end. Signed addition leaves the same low byte as unsigned
		// addition would: 0x01 plus 0xFF is 1 + (-1) = 0, which matches a check byte of 0x00. end
		// must be a valid index.
		for(int k=start;k<end;k++){
			checksum += data[k];
		}
		if((checksum&0xff) == (data[end]&0xff))
		return true;
		else
		return false;
	}
	
	/**
	 * Only the first branch whose length and marker bytes match is applied. A frame that matches
	 * none still updates devicedata.
	 */
	public void DataRead(byte[] data){
		//显示字符
		ZTYNDevice.devicedata = printIntString(data);

		// In an 18-byte frame, a device name containing "ZhiTiYN_JSH" selects a layout with no
		// checksum. Otherwise, bytes 0..15 are summed against byte 16, and byte 13 then selects
		// the layout.
		if(data.length == 18 && 0x23 == data[0] && 0x24==data[17]){
			//魔力绳魔法绳：
			if( ZTYNDevice.deviceName.contains("ZhiTiYN_JSH")){
				//魔力绳 
				ZTYNDevice.deviceType = 0xD5;
				ZTYNDevice.ztyn_player[ZTYNDevice.pid].pullforce = data[1]&0xff ;
				// Each angle is a big-endian byte pair cast to short, so pairs above 0x7FFF become
				// negative. For example, 0xFF 0xFE gives -2.
				ZTYNDevice.ztyn_player[ZTYNDevice.pid].ringXAngle =(short) ((data[2]&0xff)<<8 | (data[3]&0xff));
				ZTYNDevice.ztyn_player[ZTYNDevice.pid].ringYAngle =(short) ((data[4]&0xff)<<8 | (data[5]&0xff));
				ZTYNDevice.ztyn_player[ZTYNDevice.pid].ringZAngle =(short) ((data[6]&0xff)<<8 | (data[7]&0xff));
				ZTYNDevice.ztyn_player[ZTYNDevice.pid].legXAngle =(short) ((data[8]&0xff)<<8 | (data[9]&0xff));
				ZTYNDevice.ztyn_player[ZTYNDevice.pid].legYAngle =(short) ((data[10]&0xff)<<8 | (data[11]&0xff));
				ZTYNDevice.ztyn_player[ZTYNDevice.pid].legZAngle =(short) ((data[12]&0xff)<<8 | (data[13]&0xff));
				// Byte 14 holds two fields: the low 7 bits go to passid, and the top bit is stored
				// in keys[0] as 0 or 128.
				ZTYNDevice.ztyn_player[ZTYNDevice.pid].passid =data[14]&0x7f;//绑定ID 
				ZTYNDevice.ztyn_player[ZTYNDevice.pid].keys[0] =(short) (data[14]&0x80);//按键
				
				ZTYNDevice.ztyn_player[ZTYNDevice.pid].ringDCAngle =(short) ((data[15]&0xff)<<8 | (data[16]&0xff));
			}
			else if(CheckData(data,0,data.length-2))
			{
				// Only types 0xD0, 0xD1 and 0xD2 fill player fields. Any other value in byte 13
				// just sets deviceType.
				ZTYNDevice.deviceType = data[13]&0xff;
				if(ZTYNDevice.deviceType == 0xD0)
				{
					//健身车：e) 功率表(地址 208)
					ZTYNDevice.ztyn_player[ZTYNDevice.pid].heartrate = data[1]&0xff;
					// Unsigned big-endian 16-bit value; for example, 0x01 0x2C gives 300.
					ZTYNDevice.ztyn_player[ZTYNDevice.pid].devicespeed =(data[2]&0xff)<<8 | (data[3]&0xff);
					ZTYNDevice.ztyn_player[ZTYNDevice.pid].curkey =data[4]&0xff;
					// curkey must already hold this frame's key byte, because the helper compares
					// it with lastkey.
					BicycleKeybd(ZTYNDevice.pid);
					ZTYNDevice.ztyn_player[ZTYNDevice.pid].resistance =data[5]&0xff;
					//原始信号的低字节，仅在尚未设置时写入。
					if(ZTYNDevice.ztyn_player[ZTYNDevice.pid].speedSignal <= 0){
						ZTYNDevice.ztyn_player[ZTYNDevice.pid].speedSignal =data[6]&0xff;
					}
				}
				else if(ZTYNDevice.deviceType == 0xD1)
				{
					//龙舟：b) 龙舟假槳(地址 209)
					ZTYNDevice.ztyn_player[ZTYNDevice.pid].pullforce =data[1]&0xff;
					ZTYNDevice.ztyn_player[ZTYNDevice.pid].tempo =(data[2]&0xff)<<8 | (data[3]&0xff);
					ZTYNDevice.ztyn_player[ZTYNDevice.pid].heartrate =data[4]&0xff;
					ZTYNDevice.ztyn_player[ZTYNDevice.pid].spo =data[5]&0xff;
					ZTYNDevice.ztyn_player[ZTYNDevice.pid].battery =data[6]&0xff;
					ZTYNDevice.ztyn_player[ZTYNDevice.pid].curkey =data[7]&0xff;
					RowingKeybd(ZTYNDevice.pid);
					ZTYNDevice.ztyn_player[ZTYNDevice.pid].calorie =(data[8]&0xff)<<8 | (data[9]&0xff);
					ZTYNDevice.ztyn_player[ZTYNDevice.pid].rowingcount =(data[10]&0xff)<<8 | (data[11]&0xff);
					ZTYNDevice.ztyn_player[ZTYNDevice.pid].realforce =data[12]&0xff;
					// Byte 13 is skipped here because it carries the type.
					ZTYNDevice.ztyn_player[ZTYNDevice.pid].shstate =data[14]&0xff;//数发带状态原始数据
				}
				else if(ZTYNDevice.deviceType == 0xD2)
				{
					//跑步机：c) 跑步机地址210
					ZTYNDevice.ztyn_player[ZTYNDevice.pid].heartrate =data[1]&0xff;
					ZTYNDevice.ztyn_player[ZTYNDevice.pid].devicespeed =(data[2]&0xff)<<8 | (data[3]&0xff);
					ZTYNDevice.ztyn_player[ZTYNDevice.pid].curkey =data[4]&0xff;
					// Type 0xD2 reuses the four-key BicycleKeybd decoding.
					BicycleKeybd(ZTYNDevice.pid);
					ZTYNDevice.ztyn_player[ZTYNDevice.pid].resistance =data[5]&0xff;
					//原始信号的低字节，仅在尚未设置时写入。
					if(ZTYNDevice.ztyn_player[ZTYNDevice.pid].speedSignal <= 0){
						ZTYNDevice.ztyn_player[ZTYNDevice.pid].speedSignal =data[6]&0xff;
					}
				}
			}
		}
		else if(data.length == 14 && 0x68==data[0]){
			//数发带接收机
			if(CheckData(data,0,data.length-1)){
				ZTYNDevice.deviceType = data[1]&0xff;
				ZTYNDevice.ztyn_player[0].devicespeed = data[2]&0xff;
				ZTYNDevice.ztyn_player[1].devicespeed = data[3]&0xff;
			}
		}
		else if(data.length == 10 && 0x23 == data[0] && 0x25==data[9]){
			ZTYNDevice.deviceType = 0xd6;
			//爵士舞垫
			ZTYNDevice.ztyn_player[0].devicespeed = data[1]&0xff;
			ZTYNDevice.ztyn_player[1].devicespeed = data[2]&0xff;
			// The key byte is stored without masking, so a set top bit makes it negative. The
			// helpers test only the low bits, which keep their values.
			ZTYNDevice.ztyn_player[0].curkey = data[3];
			DanceMatKeybd((short) 0);
			ZTYNDevice.ztyn_player[1].curkey = data[4];
			DanceMatKeybd((short) 1);
			ZTYNDevice.ztyn_player[0].ykqcurkey1 = data[5];
			DanceMatykqkey1_5(0);
			ZTYNDevice.ztyn_player[1].ykqcurkey1 = data[7];
			DanceMatykqkey1_5(1);
			ZTYNDevice.ztyn_player[0].ykqcurkey2 = data[6];
			DanceMatykqkey6_10(0);
			ZTYNDevice.ztyn_player[1].ykqcurkey2 = data[8];
			DanceMatykqkey6_10(1);
		}
		else if(data.length >=31 && data[0] == 0x02 
				&& data[1] == 0x01 
				&& data[2] == 0x06){
			if(CheckData(data,23,30)){
				//体脂称
				ReadTiLaLiChengData(data);
			}
		}
		else if(data.length == 16 && 0x23 == data[0] && 0x24==data[13] && 0x25== data[14]){
			ZTYNDevice.deviceType = 0xd0;
			ZTYNDevice.ztyn_player[ZTYNDevice.pid].devicespeed = data[1]&0xff;
		}

	}
	
	/**
	 * curkey XOR lastkey marks the bits that changed since the last call. For each changed bit,
	 * lastkey is flipped to match and a press or release code is written. Example: with lastkey 0
	 * and curkey 3, keys[0]=10, keys[1]=20 and lastkey becomes 3. A following curkey of 1 changes
	 * only bit 1, so keys[1]=21. A code stays in keys until that bit changes again.
	 */
	public void RowingKeybd(short pid){
		long tmp = ZTYNDevice.ztyn_player[pid].curkey ^ ZTYNDevice.ztyn_player[pid].lastkey;

		if(0L != (tmp & ZTYNkey.UP_KEY))
		{
			ZTYNDevice.ztyn_player[pid].lastkey ^= ZTYNkey.UP_KEY;
			if(0L != (ZTYNkey.UP_KEY & ZTYNDevice.ztyn_player[pid].curkey)){
				ZTYNDevice.ztyn_player[pid].keys[0] = ZTYNkey.ZT_UP_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].keys[0] = ZTYNkey.ZT_UP_KEY_R;//抬起事件
			}
		}
		if(0L != (tmp & ZTYNkey.DOWN_KEY)){
			ZTYNDevice.ztyn_player[pid].lastkey ^= ZTYNkey.DOWN_KEY;
			if(0L != (ZTYNDevice.ztyn_player[pid].curkey & ZTYNkey.DOWN_KEY)){
				ZTYNDevice.ztyn_player[pid].keys[1] = ZTYNkey.ZT_DOWN_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].keys[1] = ZTYNkey.ZT_DOWN_KEY_R;//抬起事件
			}
		}
	}
	
	/**
	 * Uses the same change-detection scheme for bits 0..3, writing into keys[0..3] with codes
	 * 10/11 through 40/41.
	 */
	public void BicycleKeybd(short pid){
		long tmp = ZTYNDevice.ztyn_player[pid].curkey ^ ZTYNDevice.ztyn_player[pid].lastkey;

		if(0L != (tmp & ZTYNkey.UP_KEY))
		{
			ZTYNDevice.ztyn_player[pid].lastkey ^= ZTYNkey.UP_KEY;
			if(0L != (ZTYNkey.UP_KEY & ZTYNDevice.ztyn_player[pid].curkey)){
				ZTYNDevice.ztyn_player[pid].keys[0] = ZTYNkey.ZT_UP_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].keys[0] = ZTYNkey.ZT_UP_KEY_R;//抬起事件
			}
		}
		if(0L != (tmp & ZTYNkey.DOWN_KEY)){
			ZTYNDevice.ztyn_player[pid].lastkey ^= ZTYNkey.DOWN_KEY;
			if(0L != (ZTYNkey.DOWN_KEY & ZTYNDevice.ztyn_player[pid].curkey)){
				ZTYNDevice.ztyn_player[pid].keys[1] = ZTYNkey.ZT_DOWN_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].keys[1] = ZTYNkey.ZT_DOWN_KEY_R;//抬起事件
			}
		}
		
		if(0L != (tmp & ZTYNkey.LEFT_KEY)){
			ZTYNDevice.ztyn_player[pid].lastkey ^= ZTYNkey.LEFT_KEY;
			if(0L != (ZTYNkey.LEFT_KEY & ZTYNDevice.ztyn_player[pid].curkey)){
				ZTYNDevice.ztyn_player[pid].keys[2] = ZTYNkey.ZT_LEFT_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].keys[2] = ZTYNkey.ZT_LEFT_KEY_R;//抬起事件
			}
		}
		
		if(0L != (tmp & ZTYNkey.RIGHT_KEY)){
			ZTYNDevice.ztyn_player[pid].lastkey ^= ZTYNkey.RIGHT_KEY;
			if(0L != (ZTYNDevice.ztyn_player[pid].curkey & ZTYNkey.RIGHT_KEY)){
				ZTYNDevice.ztyn_player[pid].keys[3] = ZTYNkey.ZT_RIGHT_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].keys[3] = ZTYNkey.ZT_RIGHT_KEY_R;//抬起事件
			}
		}
	}
	
	/**
	 * Handles bits 0..5. Each bit is independent, so the order of the checks does not change the
	 * result. Bit 5 uses codes 52/53 in keys[5].
	 */
	public void DanceMatKeybd(short pid){
		long tmp = ZTYNDevice.ztyn_player[pid].curkey ^ ZTYNDevice.ztyn_player[pid].lastkey;
		
		if(0L != (tmp & ZTYNkey.LEFT_KEY)){
			ZTYNDevice.ztyn_player[pid].lastkey ^= ZTYNkey.LEFT_KEY;
			if(0L != (ZTYNkey.LEFT_KEY & ZTYNDevice.ztyn_player[pid].curkey)){
				ZTYNDevice.ztyn_player[pid].keys[2] = ZTYNkey.ZT_LEFT_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].keys[2] = ZTYNkey.ZT_LEFT_KEY_R;//抬起事件
			}
		}
		
		if(0L != (tmp & ZTYNkey.RIGHT_KEY)){
			ZTYNDevice.ztyn_player[pid].lastkey ^= ZTYNkey.RIGHT_KEY;
			if(0L != (ZTYNkey.RIGHT_KEY & ZTYNDevice.ztyn_player[pid].curkey)){
				ZTYNDevice.ztyn_player[pid].keys[3] = ZTYNkey.ZT_RIGHT_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].keys[3] = ZTYNkey.ZT_RIGHT_KEY_R;//抬起事件
			}
		}
		
		if(0L != (tmp & ZTYNkey.UP_KEY))
		{
			ZTYNDevice.ztyn_player[pid].lastkey ^= ZTYNkey.UP_KEY;
			if(0L != (ZTYNkey.UP_KEY & ZTYNDevice.ztyn_player[pid].curkey)){
				ZTYNDevice.ztyn_player[pid].keys[0] = ZTYNkey.ZT_UP_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].keys[0] = ZTYNkey.ZT_UP_KEY_R;//抬起事件
			}
		}
		
		if(0L != (tmp & ZTYNkey.DOWN_KEY)){
			ZTYNDevice.ztyn_player[pid].lastkey ^= ZTYNkey.DOWN_KEY;
			if(0L != (ZTYNkey.DOWN_KEY & ZTYNDevice.ztyn_player[pid].curkey)){
				ZTYNDevice.ztyn_player[pid].keys[1] = ZTYNkey.ZT_DOWN_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].keys[1] = ZTYNkey.ZT_DOWN_KEY_R;//抬起事件
			}
		}
		
		if(0L != (tmp & ZTYNkey.MODEL_KEY)){
			ZTYNDevice.ztyn_player[pid].lastkey ^= ZTYNkey.MODEL_KEY;
			if(0L != (ZTYNkey.MODEL_KEY & ZTYNDevice.ztyn_player[pid].curkey)){
				ZTYNDevice.ztyn_player[pid].keys[4] = ZTYNkey.ZT_MODEL_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].keys[4] = ZTYNkey.ZT_MODEL_KEY_R;//抬起事件
			}
		}
		
		if(0L != (tmp & ZTYNkey.BACK_KEY)){
			ZTYNDevice.ztyn_player[pid].lastkey ^= ZTYNkey.BACK_KEY;
			if(0L != (ZTYNkey.BACK_KEY & ZTYNDevice.ztyn_player[pid].curkey)){
				ZTYNDevice.ztyn_player[pid].keys[5] = ZTYNkey.ZT_BACK_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].keys[5] = ZTYNkey.ZT_BACK_KEY_R;//抬起事件
			}
		}
	}
	
	/**
	 * Compares bits 0..4 of ykqcurkey1 with ykqlastkey1 and writes codes 60/61 through 100/101
	 * into ykqkeys[0..4].
	 */
	public void DanceMatykqkey1_5(int pid){
		long ykqtmp = ZTYNDevice.ztyn_player[pid].ykqcurkey1 ^ ZTYNDevice.ztyn_player[pid].ykqlastkey1;//取得变化值
		if(0L != (ykqtmp & ZTYNkey.YKQ_A_KEY))
		{
			ZTYNDevice.ztyn_player[pid].ykqlastkey1 ^= ZTYNkey.YKQ_A_KEY;
			if(0L != (ZTYNkey.YKQ_A_KEY & ZTYNDevice.ztyn_player[pid].ykqcurkey1)){
				ZTYNDevice.ztyn_player[pid].ykqkeys[0] = ZTYNkey.ZT_YKQ_A_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].ykqkeys[0] = ZTYNkey.ZT_YKQ_A_KEY_R;//抬起事件
			}
		}
		
		if(0L != (ykqtmp & ZTYNkey.YKQ_B_KEY)){
			ZTYNDevice.ztyn_player[pid].ykqlastkey1 ^= ZTYNkey.YKQ_B_KEY;
			if(0L != (ZTYNkey.YKQ_B_KEY & ZTYNDevice.ztyn_player[pid].ykqcurkey1)){
				ZTYNDevice.ztyn_player[pid].ykqkeys[1] = ZTYNkey.ZT_YKQ_B_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].ykqkeys[1] = ZTYNkey.ZT_YKQ_B_KEY_R;//抬起事件
			}
		}
		
		if(0L != (ykqtmp & ZTYNkey.YKQ_X_KEY)){
			ZTYNDevice.ztyn_player[pid].ykqlastkey1 ^= ZTYNkey.YKQ_X_KEY;
			if(0L != (ZTYNkey.YKQ_X_KEY & ZTYNDevice.ztyn_player[pid].ykqcurkey1)){
				ZTYNDevice.ztyn_player[pid].ykqkeys[2] = ZTYNkey.ZT_YKQ_X_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].ykqkeys[2] = ZTYNkey.ZT_YKQ_X_KEY_R;//抬起事件
			}
		}
		
		if(0L != (ykqtmp & ZTYNkey.YKQ_Y_KEY)){
			ZTYNDevice.ztyn_player[pid].ykqlastkey1 ^= ZTYNkey.YKQ_Y_KEY;
			if(0L != (ZTYNkey.YKQ_Y_KEY & ZTYNDevice.ztyn_player[pid].ykqcurkey1)){
				ZTYNDevice.ztyn_player[pid].ykqkeys[3] = ZTYNkey.ZT_YKQ_Y_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].ykqkeys[3] = ZTYNkey.ZT_YKQ_Y_KEY_R;//抬起事件
			}
		}
		
		if(0L != (ykqtmp & ZTYNkey.YKQ_SELECT_KEY)){
			ZTYNDevice.ztyn_player[pid].ykqlastkey1 ^= ZTYNkey.YKQ_SELECT_KEY;
			if(0L != (ZTYNkey.YKQ_SELECT_KEY & ZTYNDevice.ztyn_player[pid].ykqcurkey1)){
				ZTYNDevice.ztyn_player[pid].ykqkeys[4] = ZTYNkey.ZT_YKQ_SELECT_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].ykqkeys[4] = ZTYNkey.ZT_YKQ_SELECT_KEY_R;//抬起事件
			}
		}
	}
	
	/**
	 * Bits 0..4 of ykqcurkey2 map to ykqkeys[5..9] with codes 110/111 through 150/151. Because
	 * this group has its own last-state field, the two remote bytes are tracked independently.
	 */
	public void DanceMatykqkey6_10(int pid){
		long ykqtmp = ZTYNDevice.ztyn_player[pid].ykqcurkey2 ^ ZTYNDevice.ztyn_player[pid].ykqlastkey2;//取得变化值
		if(0L != (ykqtmp & ZTYNkey.YKQ_L_KEY))
		{
			ZTYNDevice.ztyn_player[pid].ykqlastkey2 ^= ZTYNkey.YKQ_L_KEY;
			if(0L != (ZTYNkey.YKQ_L_KEY & ZTYNDevice.ztyn_player[pid].ykqcurkey2)){
				ZTYNDevice.ztyn_player[pid].ykqkeys[5] = ZTYNkey.ZT_YKQ_L_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].ykqkeys[5] = ZTYNkey.ZT_YKQ_L_KEY_R;//抬起事件
			}
		}
		
		if(0L != (ykqtmp & ZTYNkey.YKQ_R_KEY)){
			ZTYNDevice.ztyn_player[pid].ykqlastkey2 ^= ZTYNkey.YKQ_R_KEY;
			if(0L != (ZTYNkey.YKQ_R_KEY & ZTYNDevice.ztyn_player[pid].ykqcurkey2)){
				ZTYNDevice.ztyn_player[pid].ykqkeys[6] = ZTYNkey.ZT_YKQ_R_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].ykqkeys[6] = ZTYNkey.ZT_YKQ_R_KEY_R;//抬起事件
			}
		}
		
		if(0L != (ykqtmp & ZTYNkey.YKQ_UP_KEY)){
			ZTYNDevice.ztyn_player[pid].ykqlastkey2 ^= ZTYNkey.YKQ_UP_KEY;
			if(0L != (ZTYNkey.YKQ_UP_KEY & ZTYNDevice.ztyn_player[pid].ykqcurkey2)){
				ZTYNDevice.ztyn_player[pid].ykqkeys[7] = ZTYNkey.ZT_YKQ_UP_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].ykqkeys[7] = ZTYNkey.ZT_YKQ_UP_KEY_R;//抬起事件
			}
		}
		
		if(0L != (ykqtmp & ZTYNkey.YKQ_DOWN_KEY)){
			ZTYNDevice.ztyn_player[pid].ykqlastkey2 ^= ZTYNkey.YKQ_DOWN_KEY;
			if(0L != (ZTYNkey.YKQ_DOWN_KEY & ZTYNDevice.ztyn_player[pid].ykqcurkey2)){
				ZTYNDevice.ztyn_player[pid].ykqkeys[8] = ZTYNkey.ZT_YKQ_DOWN_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].ykqkeys[8] = ZTYNkey.ZT_YKQ_DOWN_KEY_R;//抬起事件
			}
		}
		
		if(0L != (ykqtmp & ZTYNkey.YKQ_START_KEY)){
			ZTYNDevice.ztyn_player[pid].ykqlastkey2 ^= ZTYNkey.YKQ_START_KEY;
			if(0L != (ZTYNkey.YKQ_START_KEY & ZTYNDevice.ztyn_player[pid].ykqcurkey2)){
				ZTYNDevice.ztyn_player[pid].ykqkeys[9] = ZTYNkey.ZT_YKQ_START_KEY_P;//按下事件
			}else{
				ZTYNDevice.ztyn_player[pid].ykqkeys[9] = ZTYNkey.ZT_YKQ_START_KEY_R;//抬起事件
			}
		}
	}

	public void ReadTiLaLiChengData(byte[] data){
		ZTYNDevice.deviceType = 0xE0;
		// Weight and resistor are unsigned big-endian pairs; for example, 0x01 0xF4 gives 500.
		// Reads go up to byte 28, so data needs at least 29 bytes.
		ZTYNDevice.llcWeight = ((data[24] & 0xFF)<<8) + (data[25] & 0xFF);
		ZTYNDevice.llcResistor = ((data[26] & 0xFF)<<8) + (data[27] & 0xFF);
		ZTYNDevice.llcDecimals = (data[23] & 0xFF);
		// Byte 28 is split into nibbles. For example, 0x21 gives llcDataType 2 and llcUnit 1.
		int temp = data[28] & 0xFF;
		ZTYNDevice.llcDataType = (temp & 0xF0)>>4;
		ZTYNDevice.llcUnit = temp & 0x0F;

		// llcAddress is logged but not assigned in this method.
		Log.i(TAG,"ZTYNDevice.llcAddress:"+ZTYNDevice.llcAddress+",Weight:"+ZTYNDevice.llcWeight
                +",Resistor:"+ZTYNDevice.llcResistor+",msg:"+temp+",Unit:"+ZTYNDevice.llcUnit+",Decimals:"+ZTYNDevice.llcDecimals+",DataType:"+ZTYNDevice.llcDataType);
	}
}
