package com.LansaLix.plugins.MLData;

import com.LansaLix.core.MLPlugin;
import com.LansaLix.core.MLinkBaseActivity;

/**
 * 操作字节数据
 */

public class MYData implements MLPlugin {

	/**
	 * Only the copy constructor sets this, to the copied length.
	 */
	public int count;// 读取字节标记
	public int[] byteBuf;

	// 构造函数
	public MYData() {
		byteBuf = new int[0];
	}

	public MYData(int[] buf) {
		byteBuf = buf;
	}

	public MYData(byte[] buf) {
		byteBuf = new int[buf.length];
		for (int i = 0; i < buf.length; i++) {
			// Masking stores bytes as 0..255, so -1 becomes 255.
			byteBuf[i] =  buf[i] & 0xff;
		}
	}
	public MYData(MYData mldata) {
		// The array is shared, not copied, so in-place changes such as replaceByteInRange show in
		// both objects.
		byteBuf = mldata.byteBuf;
		count = byteBuf.length;
	}
	public MYData(String strData) {
		byteBuf = StringTobyte(strData);
	}

	/**
	 * 获取的byte[]对应的string
	 * 
	 * @param src
	 *            int[]
	 * @return String
	 */
	static public String byteToString(int[] src) {
		StringBuffer ab = new StringBuffer();
		for (int i = 0; i < src.length; i++) {
			ab.append(String.valueOf(src[i]));
			ab.append(",");
		}
		return ab.toString();
	}

	/**
	 * 转换为byte[]
	 * 
	 * @param src
	 *            String
	 * @return int[]
	 */
	public static int[] StringTobyte(String src) {
		// Each field must be a byte, signed (-128..127) or unsigned (0..255) as getByteLua writes
		// it, or NumberFormatException is thrown. An empty string also throws, since it splits to
		// one empty field.
		String[] ab = src.split(",");
		int[] temp = new int[ab.length];
		for (int i = 0; i < ab.length; i++) {
			temp[i] = Integer.parseInt(ab[i]);
			if (temp[i] < Byte.MIN_VALUE || temp[i] > 0xff) throw new NumberFormatException(ab[i]);
		}
		return temp;
	}

	/**
	 * 从文件初始化（未实现，始终返回false）
	 */
	public boolean initOfFile(MLinkBaseActivity ctx, String path) {
		return false;
	}

	/**
	 * 获取字节缓存
	 * 
	 * @return int[]
	 */
	public int[] getByte() {
		return byteBuf;
	}

	/**
	 * 获取长度
	 * 
	 * @return int
	 */
	public int getLen() {
		return (byteBuf == null) ? 0 : byteBuf.length;
	}

	/**
	 * 转为byte[]
	 * 
	 * @return byte[]
	 */
	public byte[] getBytes() {
		byte[] buf = new byte[byteBuf.length];
		for (int i = 0; i < byteBuf.length; i++) {
			// The cast keeps the low 8 bits, so 255 becomes -1.
			buf[i] = (byte) byteBuf[i];
		}
		return buf;
	}

	/**
	 * 获取指定范围内字节数据
	 * 
	 * @param pos
	 *            int 起始位置
	 * @param len
	 *            int 长度
	 * @return int[]
	 */
	public int[] getByteInRange(int pos, int len) {
		// A range that runs past the end returns null rather than throwing.
		if (byteBuf.length < pos + len) {
			return null;
		} else {
			int[] temp = new int[len];
			System.arraycopy(byteBuf, pos, temp, 0, len);
			return temp;
		}
	}

	/**
	 * 追加字节
	 * 
	 * @param src
	 *            int[]
	 */
	public void appendByte(int[] src) {
		// A new array is built, so any object still holding the old array keeps the old contents.
		int[] temp = new int[byteBuf.length + src.length];
		System.arraycopy(byteBuf, 0, temp, 0, byteBuf.length);
		System.arraycopy(src, 0, temp, byteBuf.length, src.length);
		byteBuf = temp;
	}

	public void appendByte(MYData src) {
		appendByte(src.byteBuf);
	}

	/**
	 * 替换指定范围的字节数据
	 * 
	 * @param src
	 *            int[]
	 * @param pos
	 *            int 开始位置
	 * @param len
	 *            int 范围
	 * @return none
	 */
	public void replaceByteInRange(int[] src, int pos, int len) {
		// The call silently does nothing unless src is exactly len long and the range fits.
		if (src.length == len) {
			if (byteBuf.length >= pos + len) {
				System.arraycopy(src, 0, byteBuf, pos, len);
			}
		}
	}

	public void replaceByteInRange(MYData src, int pos, int len) {
		replaceByteInRange(src.byteBuf, pos, len);
	}

	/**
	 * 删除指定范围的字节数据
	 * 
	 * @param pos
	 *            int 起始位置
	 * @param len
	 *            int 范围
	 * @return none
	 */
	public void delByteInRange(int pos, int len) {
		if (byteBuf.length >= pos + len) {
			int[] temp = new int[byteBuf.length - len];
			if (pos == 0) {
				System.arraycopy(byteBuf, len, temp, 0, byteBuf.length - len);
			} else {
				if (len == byteBuf.length) {
					byteBuf = null;
				} else if (len + pos == byteBuf.length) {
					System.arraycopy(byteBuf, 0, temp, 0, pos);
				} else {
					System.arraycopy(byteBuf, 0, temp, 0, pos);
					System.arraycopy(byteBuf, pos + len, temp, pos,
							byteBuf.length - pos - len);
				}
			}
			byteBuf = temp;
		}
	}

	/**
	 * 计算数据的和(用于生成校验字)
	 * 
	 * @return byte
	 */
	public byte getchksum() {
		// The sum wraps as a signed byte. For example, 200 + 100 = 300, which gives 44.
		byte result = 0;
		for (int i = 0; i < byteBuf.length; i++) {
			result += byteBuf[i];
		}
		return result;
	}

	/**
	 * 在数据中查找特定的字节内容
	 * 
	 * @param src
	 *            int[]
	 * @return int
	 */
	public int findByte(int[] src) {
		int len1 = byteBuf.length;
		int len2 = src.length;
		int i = 0;
		// Returns -1 when either array is empty or the pattern is longer than the data.
		if (len1 >= len2 && len1 != 0 && len2 != 0) {
			while (len2 != 0) {
				if (len1 == 0) {
					return -1;
				}
				if (byteBuf[byteBuf.length - len1--] != src[src.length - len2--]) {
					i++;
					len1 = byteBuf.length - i;
					len2 = src.length;
					if (len1 < len2) {
						return -1;
					}
				}
			}
			return i;
		} else {
			return -1;
		}
	}

	/**
	 * 替换数据中特定的字节内容
	 * 
	 * @param src
	 *            int[]
	 * @param des
	 *            int[]
	 * @return none
	 */
	public void deassemble(int[] src, int[] des) {
		MYData data = new MYData();
		Boolean state = false;
		int[] temp = { 0 };
		for (int i = 0; i < byteBuf.length; i++) {
			state = false;
			for (int j = 0; j < src.length; j++) {
				state = true;
				if (i + j >= byteBuf.length || byteBuf[i + j] != src[j]) {
					state = false;
					break;
				}
			}
			if (state) {
				data.appendByte(des);
				i = i + src.length - 1;
			} else {
				temp[0] = byteBuf[i];
				data.appendByte(temp);
			}
		}
		byteBuf = data.byteBuf;
	}

	/**
	 * 将16位整型转为byte数组
	 * 
	 * @param number
	 * @return int[]
	 */
	public static int[] shortToByteArray(int number) {
		// Only the low 16 bits are kept, big-endian. For example, 0x1234 gives [18,52].
		char temp = (char) number;
		int[] b = new int[2];
		int res = temp & 0xff;
		b[1] = res;
		res = temp >> 8 & 0xff;
		b[0] = res;
		return b;
	}

	/**
	 * 将int转为byte数组
	 * 
	 * @param integer
	 *            int
	 * @return int[]
	 */
	public static int[] intToByteArray(int integer) {
		// This counts the bytes needed, including the sign bit. For example, 256 has 23 leading
		// zeros, so (40-23)/8 = 2, giving [0,0,1,0]. Zero still writes one byte. Positions above
		// byteNum hold the sign: 0, or 255 for a negative number, so byteToInt gives it back.
		int byteNum = (40 - Integer.numberOfLeadingZeros(integer < 0 ? ~integer
				: integer)) / 8;
		byte[] byteArray = new byte[4];
		int[] intArray = integer < 0 ? new int[] { 0xFF, 0xFF, 0xFF, 0xFF } : new int[4];
		for (int n = 0; n < byteNum; n++)
			byteArray[3 - n] = (byte) (integer >>> (n * 8));
		for (int n = 0; n < byteNum; n++) {
			intArray[3 - n] = byteArray[3 - n] & 0xFF;
		}
		return intArray;
	}

	/**
	 * byte数据转int
	 * 
	 * @param b
	 *            int[]
	 * @return int
	 */
	public static int byteToInt(int[] b) {
		// The first 4 entries are read big-endian, so fewer entries throw. For example, [0,0,1,0]
		// gives 256.
		int n = 0;
		for (int i = 0; i < 4; i++) {
			n <<= 8;
			n |= (b[i] & 0xff);
		}
		return n;
	}

	/**
	 * byte数组转short
	 * 
	 * @param res
	 *            int[]
	 * @return int
	 */
	public static int byteToShort(int[] res) {
		char temp1 = (char) (res[1] & 0xff);
		char temp2 = (char) (res[0] & 0xff);
		// The result is unsigned, 0..65535. For example, [18,52] gives 4660.
		return (char) ((temp2 << 8) | temp1);
	}

	public String getByteLua() {
		return MYData.byteToString(byteBuf);
	}

	public String getByteInRangeLua(int pos, int len) {
		if (byteBuf.length < pos + len) {
			return null;
		} else {
			int[] temp = new int[len];
			System.arraycopy(byteBuf, pos, temp, 0, len);
			return byteToString(temp);
		}
	}

	public void appendByteLua(String src) {
		int[] buf = StringTobyte(src);
		int[] temp = new int[byteBuf.length + buf.length];
		System.arraycopy(byteBuf, 0, temp, 0, byteBuf.length);
		System.arraycopy(buf, 0, temp, byteBuf.length, buf.length);
		byteBuf = temp;
	}

	public void replaceByteInRangeLua(String srcsStr, int pos, int len) {
		int[] src = StringTobyte(srcsStr);
		if (src.length == len) {
			if (byteBuf.length >= pos + len) {
				System.arraycopy(src, 0, byteBuf, pos, len);
			}
		}
	}

	public int findByteLua(String srcStr) {
		int[] src = StringTobyte(srcStr);
		return findByte(src);
	}

	public void deassembleLua(String srcStr, String desStr) {
		deassemble(StringTobyte(srcStr), StringTobyte(desStr));
	}

	public static String shortToByteArrayLua(int number) {
		int[] bytes = shortToByteArray(number);
		return byteToString(bytes);
	}

	public static String intToByteArrayLua(int integer) {
		int[] bytes = intToByteArray(integer);
		return byteToString(bytes);
	}

	public static int byteToIntLua(String b) {
		int[] temp = StringTobyte(b);
		return byteToInt(temp);
	}

	public static int byteToShortLua(String b) {
		int[] temp = StringTobyte(b);
		return byteToShort(temp);
	}

	public static int andExt(int a, int b) {
		return a & b;
	}

	public static int orExt(int a, int b) {
		return a | b;
	}

	public static int BitLMove(int a, int num) {
		return a << num;
	}

	public static int BitRMove(int a, int num) {
		// This is an arithmetic shift, so the sign is kept. Java uses only the low 5 bits of num,
		// so 33 shifts by 1.
		return a >> num;
	}

	@Override
	public void onPluginCreate() {
	}

	@Override
	public void onPluginStart() {
	}

	@Override
	public void onPluginResume() {
	}

	@Override
	public void onPluginPause() {
	}

	@Override
	public void onPluginDestroy() {
	}

	@Override
	public int hashcode() {
		return this.hashCode();
	}
}
