package unnamed;

import org.obvelin.exceptions.InvalidHexStringException;

/**
 * Register instance holding a hex value string and 32 per-bit marks. The marks can be neither set
 * nor read as set while the group is read-only.
 */
public class Register {

	/**
	 * 寄存器的绝对地址
	 */
	private String address;

	/**
	 * 寄存器偏移
	 */
	private String offset = "0x0";

	/**
	 * 寄存器值
	 */
	private String value;

	/**
	 * 寄存器所在的寄存器组
	 */
	private RegisterGroup container;

	/**
	 * 寄存器的名称
	 */
	private String name;

	/**
	 * 寄存器值是否已经改变
	 */
	private boolean changed = false;

	/**
	 * 对应bit位的标记
	 */
	private int[] bitFlags = new int[32];

	/**
	 * 寄存器所在设备地址
	 */
	private String deviceAddress;

	/**
	 * 寄存器所在I2C端口
	 */
	private String i2cPort;

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	/**
	 * 寄存器的字节数,默认为1
	 */
	private int registerBytes = 1;

	/**
	 * 地址的字节数,默认为1
	 */
	private int addressBytes = 1;

	// 16进制转换为二进制
	public String hexToBinary(String hex) {
		// Null or unparsable text gives "0". Only the text after the first 'x' is parsed, so
		// "0x1F" and "1F" both give "11111".
		long num = 0;
		if (hex == null) {
			num = 0;
			return Long.toBinaryString(num);
		}
		try {
			int i = hex.indexOf("x");
			num = Long.parseLong(hex.substring(i + 1), 16);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			num = 0;
		}
		return Long.toBinaryString(num);
	}

	// 获取bit位的值,从右到左.返回 0 或1,非法字符返回-1
	public int getBitValue(int index, String value) {
		// Index 0 is the least significant bit. For "0x5" ("101"), index 0 gives 1 and index 1
		// gives 0. Any index at or past the top bit, or below zero, gives 0.
		String binary = hexToBinary(value);
		if (binary.length() < index) {
			return 0;
		}
		index = binary.length() - index - 1;
		try {
			char digit = binary.charAt(index);
			int val = digit - '0';
			if ((val == 0) || (val == 1)) {
				return val;
			} else {
				return -1;
			}

		} catch (Exception e) {
			return 0;
		}
	}

	public RegisterGroup getContainer() {
		return container;
	}

	public void setContainer(RegisterGroup container) {
		this.container = container;
	}

	/**
	 * 寄存器的值
	 * 
	 * @return
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Changes the value without touching the changed flag.
	 */
	public void setValueOnly(String value) {
		this.value = value;
	}

	/**
	 * 设置寄存器的值,并更新变化标记
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		// Assigning the same value again still marks the register as changed.
		if (value == null) {
			// 值为空时清除变化标记
			setChanged(false);
		} else if (this.value != null) {
			// 原值不为空时才标记为已改变
			setChanged(true);
		}
		this.value = value;
	}

	/***
	 * 是否为锁定状态
	 * 
	 * @return
	 */
	public boolean isLocked() {
		if (container == null) {
			return false;
		}
		return container.isReadOnly();
	}

	/**
	 * 寄存器的名称
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 寄存器值是否有变化
	 * 
	 * @return
	 */
	public boolean isChanged() {
		return changed;
	}

	/**
	 * 更新寄存器变化标记
	 * 
	 * @param changed
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * 检查指定bit位是否被设置
	 * 
	 * @param index
	 *            指定bit位
	 * @return
	 */
	public boolean isBitSet(int index) {
		// index must be 0 to 31, or the array access throws.
		if (isLocked()) {
			return false;// 寄存器被锁定
		}
		if (bitFlags[index] == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置指定bit位值
	 * 
	 * @param index
	 *            指定bit位
	 */
	public void setBitSet(int index) {
		if (isLocked()) {
			return;// 寄存器被锁定
		}
		bitFlags[index] = 1;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		try {
			// If the address cannot be resolved, the text holds only what was appended before the
			// failure.
			buffer.append(Register.class.getSimpleName()).append("{").append(
					"address=").append(HexUtil.resolveAddress(this)).append(
					",").append("changed=").append(changed).append(",");
			buffer.append("value=").append(value);
			buffer.append("}");
		} catch (InvalidHexStringException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * 清除变化标记和所有位标记
	 */
	public void resetBits() {
		this.setChanged(false);
		// Zeroes the existing array in place, so the array itself is kept.
		System.arraycopy(new int[bitFlags.length], 0, bitFlags, 0,
				bitFlags.length);
	}

	/**
	 * bit位是否可写，组定义中该bit位被标记时返回false
	 * 
	 * @param bitIndex
	 *            bit索引值
	 * @return
	 */
	public boolean isBitWritable(int bitIndex) {
		// Unlike isLocked, a register with no group counts as having no writable bits.
		if (container == null) {
			return false;
		}
		return !container.getGroupDefine().isBitSet(bitIndex);
	}

	/**
	 * 寄存器的绝对地址
	 * 
	 * @return
	 */
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public String getI2cPort() {
		return i2cPort;
	}

	public void setI2cPort(String i2cPort) {
		this.i2cPort = i2cPort;
	}

	public int getAddressBytes() {
		return addressBytes;
	}

	public void setAddressBytes(int addressBytes) {
		this.addressBytes = addressBytes;
	}

	public int getRegisterBytes() {
		return registerBytes;
	}

	public void setRegisterBytes(int registerBytes) {
		this.registerBytes = registerBytes;
	}

}
