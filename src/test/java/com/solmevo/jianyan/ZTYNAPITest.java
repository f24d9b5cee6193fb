/*
 * Feeds raw frames to ZTYNAPI.DataRead and reads the parsed results from ZTYNDevice's static
 * state, which is reset before each test. A refused frame leaves deviceType at 0, so each checksum
 * case resets deviceType before the next frame. Key bits in successive frames become codes in
 * player 0's keys and ykqkeys arrays. Setting a bit stores one code, and clearing it later stores
 * another code in the same slot.
 */
package com.solmevo.jianyan;

import static com.solmevo.jianyan.BridgeTest.bytes;
import static com.solmevo.jianyan.EquipmentTest.frame18;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZTYNAPITest {
    private final ZTYNAPI api = new ZTYNAPI();

    @Before
    public void clear() {
        ZTYNDevice.InitDeviceData();
    }

    /** Reads the frame, then the same frame with its check byte off by one, which is refused. */
    private void assertChecksum(byte[] frame, int checkIndex, int type) {
        // Raising the check byte by one must leave deviceType at 0. Restoring it lets the same
        // frame through and sets the expected type.
        frame[checkIndex]++;
        api.DataRead(frame);
        assertEquals(0, ZTYNDevice.deviceType);
        frame[checkIndex]--;
        api.DataRead(frame);
        assertEquals(type, ZTYNDevice.deviceType);
    }

    @Test
    public void framesWithAChecksumAreReadOnlyWhenItMatches() {
        assertChecksum(frame18(0xD1, 80), 16, 0xD1);
        ZTYNDevice.deviceType = 0;
        // The last byte is the sum of the earlier bytes: 0x68 + 0xD3 + 30 + 45 = 390, kept as 134
        // once stored in a byte.
        assertChecksum(bytes(0x68, 0xD3, 30, 45, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x68 + 0xD3 + 75), 13, 0xD3);
        ZTYNDevice.deviceType = 0;
        byte[] scale = new byte[31];
        scale[0] = 0x02;
        scale[1] = 0x01;
        scale[2] = 0x06;
        scale[24] = 0x01;
        scale[30] = 0x01;
        assertChecksum(scale, 30, 0xE0);
        // After the frame is accepted with check byte 30, its weight reads as 256.
        assertEquals(256, ZTYNDevice.llcWeight);
    }

    @Test
    public void keyBitsGivePressCodesAndThenReleaseCodesWhenTheyClear() {
        short rower = 0;
        // Key byte 3 gives 10 and 20. Then key byte 1 leaves keys[0] at 10, while keys[1] changes
        // to 21 as its bit clears.
        api.DataRead(frame18(0xD1, 0, 0, 0, 0, 0, 0, 3));
        assertEquals(10, ZTYNDevice.ztyn_player[rower].keys[0]);
        assertEquals(20, ZTYNDevice.ztyn_player[rower].keys[1]);
        api.DataRead(frame18(0xD1, 0, 0, 0, 0, 0, 0, 1));
        assertEquals(10, ZTYNDevice.ztyn_player[rower].keys[0]);
        assertEquals(21, ZTYNDevice.ztyn_player[rower].keys[1]);

        // Setting 0x0F and then clearing it leaves 31 and 41 in keys[2] and keys[3].
        api.DataRead(frame18(0xD0, 0, 0, 0, 0x0F));
        api.DataRead(frame18(0xD0, 0, 0, 0, 0x00));
        assertEquals(31, ZTYNDevice.ztyn_player[rower].keys[2]);
        assertEquals(41, ZTYNDevice.ztyn_player[rower].keys[3]);

        // Bytes 3 and 5 go from set to clear across the two frames, giving 51 and 53 in keys[4]
        // and keys[5], and 101 and 150 in ykqkeys[4] and ykqkeys[9].
        api.DataRead(bytes(0x23, 0, 0, 0x3F, 0, 0x1F, 0x1F, 0, 0, 0x25));
        api.DataRead(bytes(0x23, 0, 0, 0x00, 0, 0x00, 0x1F, 0, 0, 0x25));
        assertEquals(53, ZTYNDevice.ztyn_player[0].keys[5]);
        assertEquals(51, ZTYNDevice.ztyn_player[0].keys[4]);
        assertEquals(101, ZTYNDevice.ztyn_player[0].ykqkeys[4]);
        assertEquals(150, ZTYNDevice.ztyn_player[0].ykqkeys[9]);
    }
}
