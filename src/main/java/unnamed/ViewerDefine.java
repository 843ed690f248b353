package unnamed;

/**
 * 视图定义
 * 
 */
public class ViewerDefine {
	/**
	 * -1 means no start address has been set.
	 */
	private long startAddress = -1;
	private int columnSize = 4;
	private int dataSize = 4;
	private NumberFormat format = new HexFormatter("Hex");
	private static final int DEFAULT_LENGTH = 256;
	private int length = DEFAULT_LENGTH;

	/**
	 * 起始地址,-1表示没有设置
	 * 
	 * @return
	 */
	public long getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(long startAddress) {
		this.startAddress = startAddress;
	}

	public int getDataSize() {
		return dataSize;
	}

	/**
	 * 设置每地址数据字节数
	 * 
	 * @param dataSize
	 */
	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public NumberFormat getFormat() {
		return format;
	}

	public void setFormat(NumberFormat format) {
		this.format = format;
	}

	public int getColumnSize() {
		return columnSize;
	}

	public void setColumnSize(int columnSize) {
		this.columnSize = columnSize;
	}

	public int getLength() {
		return length;
	}

	/**
	 * 设置读取字节长度,必须是不小于4的4的倍数才有效，否则缺省为256字节
	 * 
	 * @param length
	 */
	public void setLength(int length) {
		// For example, 6 or 0 become 256, while 8 stays 8. Negative multiples of 4 also become
		// 256.
		if (length % 4 != 0 || length < 4) {
			length = DEFAULT_LENGTH;
		}
		this.length = length;
	}

}
