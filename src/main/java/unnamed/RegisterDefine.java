package unnamed;

public class RegisterDefine {

    /**
     * 寄存器偏移
     */
    private String offset;

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }
    
    /**
     * Returns a new register on each call, with address and value unset. A null offset replaces
     * the register's default "0x0" with null.
     */
    public Register createRegister() {
        Register register = new Register();
        register.setOffset(offset);
        
        return register;
    }
}
