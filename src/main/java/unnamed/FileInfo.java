/*
 * A mutable holder for one block to send: a target address, its data as int entries, and the
 * number of bytes taken from that data.
 */
package unnamed;

public class FileInfo {
	private int address;
	private int[] data;
	private int length;
	public int getAddress() {
		return address;
	}
	public void setAddress(int address) {
		this.address = address;
	}
	public int[] getData() {
		return data;
	}
	public void setData(int[] data) {
		this.data = data;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
}
