package unnamed;

public class CellDataSet {

    /**
     * Cell集合
     * 
     */
    private CellData[] cells = new CellData[0];

    public CellDataSet(CellData[] cellDatas) {
        setCells(cellDatas);
    }

    public CellData[] getCells() {
        return cells;
    }

    public void setCells(CellData[] cellDatas) {
        this.cells = cellDatas;
    }

    public String toAsciiString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < cells.length; i++) {
            CellData cellData = cells[i];
            byte[] data = cellData.getData();
            for (byte b : data) {
                builder.append((char) b);
            }
        }
        return builder.toString();
    }
}
