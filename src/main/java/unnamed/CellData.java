package unnamed;

/**
 * 地址的值
 * 
 */
public class CellData {

    /**
     * Start address of a cell and its raw bytes. setData keeps the array it is given, not a copy.
     */
    private long address;

    private byte[] data = new byte[0];

    public CellData(long address, byte[] data) {
        setAddress(address);
        setData(data);
    }

    public long getAddress() {
        return address;
    }

    public void setAddress(long address) {
        this.address = address;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

}
