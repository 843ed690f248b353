/*
 * Describes a group of modules through name, storage, bus, port and width settings kept as
 * strings, together with I2C settings, register group definitions and a back-reference to its
 * Chip2. Chip2.addDevices sets that back-reference. Every accessor is a plain field read or write,
 * with no parsing or checks, and setModules leaves each Module's own container reference
 * untouched.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ModuleGroup {

	private String name;

	/**
	 * The getter returns this list itself, so callers add extra names directly to it.
	 */
	private List<String> extraNames = new ArrayList<String>();

	/**
	 * Starts empty, and clearModules resets it to a fresh empty array rather than null.
	 */
	private Module[] modules = new Module[0];

	/**
	 * The width fields here and below are stored as the strings given and are never parsed or
	 * checked.
	 */
	private String cpuBitWidth;

	private String storageName;

	private String busType;

	private String cpuPortName;

	private String addressWidth;

	private String addressLineWidth;

	private RegisterGroupDefine[] registerGroupDefines = new RegisterGroupDefine[0];

	/**
	 * False by default. deviceAddress and i2cPort are set on their own and are not checked against
	 * this flag.
	 */
	private boolean i2cSupport = false;

	private String deviceAddress;

	private String i2cPort;

	/**
	 * Set by Chip2.addDevices when the group is added to a chip.
	 */
	private Chip2 container;

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getStorageName() {
		return this.storageName;
	}

	public void setStorageName(final String storageName) {
		this.storageName = storageName;
	}

	public String getBusType() {
		return this.busType;
	}

	public void setBusType(final String busType) {
		this.busType = busType;
	}

	public String getCpuPortName() {
		return this.cpuPortName;
	}

	public void setCpuPortName(final String cpuPortName) {
		this.cpuPortName = cpuPortName;
	}

	public String getAddressWidth() {
		return this.addressWidth;
	}

	public void setAddressWidth(final String addressWidth) {
		this.addressWidth = addressWidth;
	}

	public String getAddressLineWidth() {
		return this.addressLineWidth;
	}

	public void setAddressLineWidth(final String addressLineWidth) {
		this.addressLineWidth = addressLineWidth;
	}

	public String getCpuBitWidth() {
		return this.cpuBitWidth;
	}

	public void setCpuBitWidth(final String cpuBitWidth) {
		this.cpuBitWidth = cpuBitWidth;
	}

	public List<String> getExtraNames() {
		return this.extraNames;
	}

	public Module[] getModules() {
		return this.modules;
	}

	public void clearModules() {
		this.setModules(new Module[0]);
	}

	/**
	 * Stores the array as given; each Module's container is not set here.
	 */
	public void setModules(final Module[] modules) {
		this.modules = modules;
	}

	public RegisterGroupDefine[] getRegisterGroupDefines() {
		return this.registerGroupDefines;
	}

	public void setRegisterGroupDefines(final RegisterGroupDefine[] registerGroupDefines) {
		this.registerGroupDefines = registerGroupDefines;
	}

	public Chip2 getContainer() {
		return this.container;
	}

	public void setContainer(final Chip2 container) {
		this.container = container;
	}

	public boolean isI2cSupport() {
		return this.i2cSupport;
	}

	public void setI2cSupport(final boolean i2cSupport) {
		this.i2cSupport = i2cSupport;
	}

	public String getDeviceAddress() {
		return this.deviceAddress;
	}

	public void setDeviceAddress(final String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public void setI2cPort(final String i2cPort) {
		this.i2cPort = i2cPort;
	}

	public String getI2cPort() {
		return this.i2cPort;
	}

}
