/*
 * One shared instance holds a boot flag that starts false and changes only through setBooted.
 */
package unnamed;

public class BootState {

  public static final BootState INSTANCE = new BootState();
  private boolean booted = false;

  private BootState() {}
  
  public boolean isBooted() {
    return booted;
  }

  public void setBooted(boolean booted) {
    this.booted = booted;
  }
}
