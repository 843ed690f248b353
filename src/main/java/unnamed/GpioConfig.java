package unnamed;

/**
 * GPIO 引脚配置
 * 
 */
public class GpioConfig {
	/**
	 * 方向前缀
	 */
	public static final String DIR_PREFIX = "dir:";

	/**
	 * 电平前缀
	 */
	public static final String LEVEL_PREFIX = "level:";

	/**
	 * GPIO 属性分隔符
	 */
	public static final String SEPARATOR = ";";

	/**
	 * Instance field listing the eight bit positions 0 to 7.
	 */
	public final int[] bitValues = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };

	/**
	 * The setters accept any int and are not checked against these direction and level constants.
	 */
	public static final int DIRECTION_IN = 0;
	public static final int DIRECTION_OUT = 1;

	public static final int LEVEL_LOW = 0;
	public static final int LEVEL_HIGH = 1;

	/**
	 * GPIO ID
	 */
	private String gpioId;

	/**
	 * 引脚位
	 * 
	 */
	private int bit;

	/**
	 * 方向：输入或者输出
	 */
	private int direction;

	/**
	 * 电平：高或者低
	 */
	private int level;

	public String getGpioId() {
		return gpioId;
	}

	public void setGpioId(String gpioId) {
		this.gpioId = gpioId;
	}

	public int getBit() {
		return bit;
	}

	public void setBit(int bit) {
		this.bit = bit;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
