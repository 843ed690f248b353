package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all registers plus a cached subset of the changed ones, for the changed-only display.
 */
public class VisualModel {

    /**
     * 寄存器表视图状态，是显示所有还是只显示有更改的
     */
    private boolean showChangedOnly = false;

    /**
     * 所有寄存器变量
     */
    private Register[] registers = new Register[0];

    /**
     * 编辑过的寄存器变量
     */
    private Register[] changedRegisters = new Register[0];
    
    private SearchListener searchListener;

    public VisualModel(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * With this constructor searchListener stays null.
     */
    public VisualModel() {
    }

    public Register[] getRegisters() {
        return registers;
    }

    /**
     * 初始化寄存器变量
     * 
     * @param registers
     *            寄存器变量表
     */
    public void setRegisters(Register[] registers) {
        this.registers = registers;
        // The changed subset is a snapshot. After editing registers, call updateChangedRegisters
        // again or the subset goes stale.
        updateChangedRegisters();
    }

    /**
     * 初始化编辑过的寄存器表变量
     * 
     */
    public void updateChangedRegisters() {
        List<Register> changed = new ArrayList<Register>();
        // registers and its elements must not be null.
        for (Register register : registers) {
            if (register.isChanged()) {
                changed.add(register);
            }
        }
        changedRegisters = changed.toArray(new Register[changed.size()]);
    }

    public boolean isShowChangedOnly() {
        return showChangedOnly;
    }

    public void setShowChangedOnly(boolean showChangedOnly) {
        this.showChangedOnly = showChangedOnly;
    }

    public Register[] getChangedRegisters() {
        return changedRegisters;
    }

    public SearchListener getSearchListener() {
        return searchListener;
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }
    
}
