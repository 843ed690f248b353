/*
 * Element and attribute names that ChipXmlParser looks up; dom4j matching is exact and
 * case-sensitive, so files must spell "IndentificationList", "Indentification", "startoffset" and
 * "endoffset" exactly as written here.
 */
package unnamed;

/**
 * The interface XmlTags
 */
public interface XmlTags {
	/**
	 * Required root element name, checked by parseChipFile before any other parsing.
	 */
	public static final String CHIP = "Chip";
	public static final String IDENTIFICATION_LIST = "IndentificationList";
	public static final String IDENTIFICATION = "Indentification";
	public static final String ADDRESS = "address";
	public static final String MODULE = "Module";
	public static final String MODULE_GROUP = "ModuleGroup";
	public static final String MODULE_LIST = "ModuleList";
	public static final String REGISTER = "Register";
	public static final String REGISTER_GROUP = "RegisterGroup";
	public static final String MEMBER = "Member";

	public static final String NAME = "name";
	public static final String VALUE = "value";

	public static final String RANGE = "range";
	public static final String START_OFFSET = "startoffset";
	public static final String END_OFFSET = "endoffset";

	public static final String PROPERTY = "property";

	public static final String CPU_BIT_WIDTH = "cpuBitWidth";

	public static final String BASE_ADDRESS = "baseAddress";
	public static final String STORAGE_NAME = "storageName";

	public static final String OFFSET = "offset";

	/**
	 * Boolean flag attribute on a module group; the deviceId and i2cPort attributes are only read
	 * when it is true.
	 */
	public static final String I2C_SUPPORT = "i2cSupport";
	public static final String I2C_PORT = "i2cPort";
	public static final String DEVICE_ID = "deviceId";

	public static final String DESCRIPTION = "description";
}
