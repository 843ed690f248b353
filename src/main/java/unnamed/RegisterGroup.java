package unnamed;

/**
 * 寄存器组实例
 * 
 * @see RegisterGroupDefine
 */
public class RegisterGroup {

    /**
     * 寄存器组定义
     */
    private RegisterGroupDefine groupDefine;

    /**
     * 寄存器组的容器模块
     */
    private Module container;

    /**
     * Empty by default so callers can iterate before setRegisters is called.
     */
    private Register[] registers = new Register[0];

    public RegisterGroupDefine getGroupDefine() {
        return groupDefine;
    }

    public void setGroupDefine(RegisterGroupDefine registerGroupDefine) {
        this.groupDefine = registerGroupDefine;
    }

    public Module getContainer() {
        return container;
    }

    public void setContainer(Module container) {
        this.container = container;
    }


    /**
     * With no definition the group is writable. A definition with no members counts as read-only.
     */
    public boolean isReadOnly() {
        if (groupDefine == null) {
            return false;
        }
        return groupDefine.isReadOnly();
    }

    public Register[] getRegisters() {
        return registers;
    }

    public void setRegisters(Register[] registers) {
        this.registers = registers;
    }

}
