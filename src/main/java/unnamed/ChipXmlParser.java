/*
 * Reads chip and module description XML into Chip2 and ModuleGroup objects. parseChipFile decrypts
 * the file into memory through FileDecryptor, parses the bytes with a GBK-decoding SAXReader that
 * has external entities and DTDs switched off, and requires a Chip root. It then collects the
 * identity address/value pairs and every module group under each ModuleList. parseModuleGroup
 * builds the modules and register group definitions first, and only then links them, giving each
 * module its own register groups with absolute register addresses. loadModuleGroups reads an
 * unencrypted file whose root holds ModuleGroup elements directly.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.obvelin.exceptions.ElementNotFoundException;
import org.obvelin.exceptions.InvalidChipIdentityException;
import org.obvelin.exceptions.InvalidChipXMLFileException;
import org.obvelin.exceptions.InvalidHexStringException;
import org.xml.sax.SAXException;

/**
 * The Class ChipXmlParser
 * 
 */
public class ChipXmlParser implements XmlTags {

	/**
	 * Character encoding set on both readers before they parse, so the decrypted bytes and plain
	 * files are decoded as GBK.
	 */
	public static final String ENCODING = "GBK";
	static Logger logger = LogManager.getLogger(ChipXmlParser.class.getName());

	public static Chip2 parseChipFile(File xmlFile)
			throws InvalidChipXMLFileException, InvalidChipIdentityException {
		SAXReader saxReader = new SAXReader();
		// Features must be set before the read call; a parser that rejects one of them still gets
		// the others.
		disableExternalEntities(saxReader);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The XML is parsed from this in-memory buffer, never from the file itself; a false
			// result makes the method return null after a console warning instead of throwing, so
			// callers must handle null.
			boolean decrypted = FileDecryptor
					.decryptToStream(xmlFile, bytes);
			if (!decrypted) {
				ConsoleWriter.writeWarningLine("Failed to decrypt file:"
						+ xmlFile.getName());
				return null;
			}
			saxReader.setEncoding(ENCODING);
			Document document = saxReader.read(new ByteArrayInputStream(bytes
					.toByteArray()));
			Element chipElement = document.getRootElement();
			// The root name must match "Chip" exactly; any other root raises
			// ElementNotFoundException carrying the file path.
			if (!CHIP.equals(chipElement.getName())) {
				throw new ElementNotFoundException(xmlFile.getAbsolutePath(),
						CHIP);
			}
			return parseChipElement(chipElement);
		} catch (DocumentException e) {
			// Parse errors are logged and rethrown wrapped with the file's absolute path and the
			// original cause.
			logger.error("DocumentException ", e);
			throw new InvalidChipXMLFileException("Invalid XML file ('"
					+ xmlFile.getAbsolutePath() + "')"
					+ " DocumentException occurs!", e);
		}
	}

	/**
	 * Keeps the reader from resolving external entities and DTDs.
	 * 
	 * @param saxReader
	 */
	private static void disableExternalEntities(SAXReader saxReader) {
		// A feature the parser does not support is only logged as a warning, and the loop moves on
		// to the next one.
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				saxReader.setFeature(feature, false);
			} catch (SAXException e) {
				logger.warn("XML feature not supported: " + feature);
			}
		}
	}

	private static Chip2 parseChipElement(Element chipElement)
			throws ElementNotFoundException, InvalidChipIdentityException {
		Chip2 chip = new Chip2();
		// The name attribute is stored as is, including null when it is absent.
		String value = chipElement.attributeValue(NAME);
		chip.setName(value);
		Element identificationList = chipElement.element(IDENTIFICATION_LIST);
		// A missing IndentificationList is an error, while an empty one is accepted and leaves the
		// chip with no identities.
		if (identificationList == null) {
			throw new ElementNotFoundException(chipElement.getUniquePath(),
					IDENTIFICATION_LIST);
		}
		@SuppressWarnings("rawtypes")
		List elements = identificationList.elements(IDENTIFICATION);
		Element identifyElement = null;
		// Each Indentification contributes its address and value attributes, either of which may
		// be null when absent.
		for (Object object : elements) {
			if (object instanceof Element) {
				identifyElement = (Element) object;
				String address = identifyElement.attributeValue(ADDRESS);
				value = identifyElement.attributeValue(VALUE);
				chip.putIdentity(address, value);
			}
		}
		// All ModuleList children are read, and the groups from each list are added in turn; a
		// list yielding no groups is skipped.
		elements = chipElement.elements(MODULE_LIST);
		for (Object object : elements) {
			if (object instanceof Element) {
				// parse ModuleGroups here
				List<ModuleGroup> moduleGroups = parseModuleGroups((Element) object);
				if (moduleGroups != null && !moduleGroups.isEmpty()) {
					chip.addDevices(moduleGroups);
				}
			}
		}
		return chip;
	}

	/**
	 * Every ModuleGroup child is parsed and added without a null check.
	 */
	public static List<ModuleGroup> parseModuleGroups(Element moduleList) {
		List<ModuleGroup> moduleGroups = new ArrayList<ModuleGroup>();
		@SuppressWarnings("rawtypes")
		List elements = moduleList.elements(MODULE_GROUP);
		ModuleGroup moduleGroup = null;
		for (Object object : elements) {
			if (object instanceof Element) {
				// parse ModuleGroups
				moduleGroup = parseModuleGroup((Element) object);
				moduleGroups.add(moduleGroup);
			}
		}
		return moduleGroups;
	}

	/**
	 * Parses the file directly without decryption and does not check the root name. If reading
	 * fails, the error is logged and an empty list is returned, so callers cannot tell a bad file
	 * from one with no groups.
	 */
	public static List<ModuleGroup> loadModuleGroups(File xmlFile) {
		List<ModuleGroup> moduleGroups = new ArrayList<ModuleGroup>();
		SAXReader saxReader = new SAXReader();
		disableExternalEntities(saxReader);
		try {
			saxReader.setEncoding(ENCODING);
			Document document = saxReader.read(xmlFile);
			Element rootElement = document.getRootElement();
			@SuppressWarnings("rawtypes")
			List elements = rootElement.elements(MODULE_GROUP);
			ModuleGroup mg = null;
			for (Object object : elements) {
				if (object instanceof Element) {
					mg = parseModuleGroup((Element) object);
					if (mg != null) {
						moduleGroups.add(mg);
					}
				}
			}
			return moduleGroups;
		} catch (DocumentException e) {
			logger.error("DocumentException ", e);
		}
		return moduleGroups;
	}

	/**
	 * Parses the module group
	 * 
	 */
	public static ModuleGroup parseModuleGroup(Element mgElement) {
		ModuleGroup moduleGroup = new ModuleGroup();
		// I2C support
		String value = mgElement.attributeValue(I2C_SUPPORT);
		if (value == null) {
			moduleGroup.setI2cSupport(false);
		} else {
			try {
				moduleGroup.setI2cSupport(Boolean.parseBoolean(value));
			} catch (Exception e) {
				moduleGroup.setI2cSupport(false);
			}
		}

		// device address
		if (moduleGroup.isI2cSupport()) {
			value = mgElement.attributeValue(DEVICE_ID);
			if (value == null) {
				moduleGroup.setI2cSupport(false);
			} else {
				moduleGroup.setDeviceAddress(value);
			}
			// I2c port
			value = mgElement.attributeValue(I2C_PORT);
			if (value == null) {
				moduleGroup.setI2cSupport(false);
			} else {
				moduleGroup.setI2cPort(value);
			}
		}
		List<Module> modules = new ArrayList<Module>();
		@SuppressWarnings("rawtypes")
		List elements = mgElement.elements(MODULE);
		Module module = null;
		// Modules whose baseAddress is missing or not prefixed hex come back null and are dropped;
		// each kept module gets this group as its container.
		for (Object object : elements) {
			if (object instanceof Element) {
				module = parseModule((Element) object);
				if (module != null) {
					modules.add(module);
					module.setContainer(moduleGroup);
				}
			}
		}
		// set modules to the moduleGroup
		moduleGroup.setModules(modules.toArray(new Module[modules.size()]));
		// ModuleGroup name
		value = mgElement.attributeValue(NAME);
		moduleGroup.setName(value);
		// CPU bit width
		value = mgElement.attributeValue(CPU_BIT_WIDTH);
		moduleGroup.setCpuBitWidth(value);
		// storage name
		value = mgElement.attributeValue(STORAGE_NAME);
		moduleGroup.setStorageName(value);

		/*
		 * parse RegisterGroupDefines for registers.
		 */
		elements = mgElement.elements(REGISTER_GROUP);
		List<RegisterGroupDefine> registerGroupDefines = new ArrayList<RegisterGroupDefine>();
		RegisterGroupDefine registerGroupDefine = null;
		for (Object object : elements) {
			if (object instanceof Element) {
				// parse RegisterGroupDefine
				registerGroupDefine = parseRegisterGroupDefine((Element) object);
				if (registerGroupDefine != null) {
					// Each definition goes through applyMemberRanges before it is stored, so
					// linking always works on processed definitions.
					registerGroupDefine.applyMemberRanges();
					registerGroupDefines.add(registerGroupDefine);
				}
			}
		}
		moduleGroup.setRegisterGroupDefines(registerGroupDefines
				.toArray(new RegisterGroupDefine[registerGroupDefines.size()]));
		// After modules are created, We should
		// link RegisterGroup of RegisterGroupDefines to Module
		// and add them the list of Module.registers.
		linkRegisterGroups(moduleGroup);
		return moduleGroup;
	}

	/**
	 * Link register groups to modules
	 * 
	 * @param moduleGroup
	 */
	private static void linkRegisterGroups(ModuleGroup moduleGroup) {
		RegisterGroupDefine[] registerGroupDefines = moduleGroup
				.getRegisterGroupDefines();
		// With no definitions, setRegisterGroups is never called on the modules.
		if (registerGroupDefines.length == 0) {
			return;
		}
		Module[] modules = moduleGroup.getModules();
		// Each module gets its own RegisterGroup instances because createRegisterGroup runs once
		// per module; for example, 3 modules and 2 definitions produce 6 groups.
		for (Module module : modules) {
			linkModule(module, registerGroupDefines);
		}
	}

	/**
	 * Link RegisterGroup to module
	 * 
	 * @param module
	 * @param registerGroupDefines
	 */
	private static void linkModule(Module module,
			RegisterGroupDefine[] registerGroupDefines) {
		List<RegisterGroup> registerGroups = new ArrayList<RegisterGroup>();
		RegisterGroup registerGroup = null;
		for (RegisterGroupDefine registerGroupDefine : registerGroupDefines) {
			// make RegisterGroup from param registerGroupDefine
			registerGroup = registerGroupDefine.createRegisterGroup();
			if (registerGroup != null) {
				registerGroups.add(registerGroup);
				registerGroup.setContainer(module);
				// since a new register group is created, we also calculate
				// the real address of each register (module base address
				// plus register offset) at this moment.
				Register[] registers = registerGroup.getRegisters();
				for (Register register : registers) {
					// Register address is the module base plus the register offset; for example,
					// base 0x1000 and offset 0x24 sum to 0x1024. The "0x0" base applies only when
					// module is null.
					String baseAddress = "0x0";
					String offset = register.getOffset();
					if (module != null) {
						baseAddress = module.getBaseAddress();
					}
					try {
						register.setAddress(HexUtil.addHex(baseAddress, offset));
					} catch (InvalidHexStringException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The collected groups replace the module's register group array in one call.
		if (module != null) {
			module.setRegisterGroups(registerGroups
					.toArray(new RegisterGroup[registerGroups.size()]));
		}
	}

	private static RegisterGroupDefine parseRegisterGroupDefine(
			Element rgdElement) {
		RegisterGroupDefine groupDefine = new RegisterGroupDefine();
		// Start and end offsets are stored as raw attribute strings with no hex check here.
		String attributeValue = rgdElement.attributeValue(START_OFFSET);
		groupDefine.setStartOffset(attributeValue);

		attributeValue = rgdElement.attributeValue(END_OFFSET);
		groupDefine.setEndOffset(attributeValue);

		// name
		String value = rgdElement.attributeValue(NAME);
		groupDefine.setName(value);
		// description
		value = rgdElement.attributeValue(DESCRIPTION);
		groupDefine.setDescription(value);
		// value
		value = rgdElement.attributeValue(VALUE);
		groupDefine.setValue(value);

		// members
		@SuppressWarnings("rawtypes")
		List elements = rgdElement.elements(MEMBER);
		List<RegisterDefinition> members = new ArrayList<RegisterDefinition>();
		RegisterDefinition member = null;
		for (Object object : elements) {
			if (object instanceof Element) {
				member = parseMember((Element) object);
				if (member != null) {
					members.add(member);
				}
			}
		}
		groupDefine.setMembers(members
				.toArray(new RegisterDefinition[members.size()]));
		// registers
		elements = rgdElement.elements(REGISTER);
		RegisterDefine registerDefine = null;
		List<RegisterDefine> registerDefines = new ArrayList<RegisterDefine>();
		for (Object object : elements) {
			if (object instanceof Element) {
				registerDefine = parseRegister((Element) object);
				if (registerDefine != null) {
					registerDefines.add(registerDefine);
				}
			}
		}
		groupDefine
				.setRegisterDefines(registerDefines.toArray(new RegisterDefine[registerDefines.size()]));

		return groupDefine;
	}

	private static Module parseModule(Element mElement) {
		Module module = new Module();
		// baseAddress is required; it is trimmed, and it must pass isPrefixedHexValue, otherwise
		// the module is rejected with null.
		String value = mElement.attributeValue(BASE_ADDRESS);
		if (value == null) {
			return null;
		}
		value = value.trim();
		if (!HexPatterns.isPrefixedHexValue(value)) {
			return null;
		}
		module.setBaseAddress(value);
		return module;
	}

	private static RegisterDefine parseRegister(Element rElement) {
		RegisterDefine register = new RegisterDefine();
		// Same rule as baseAddress: the offset must be present and, after trimming, prefixed hex,
		// or the register is dropped.
		String value = rElement.attributeValue(OFFSET);
		if (value == null) {
			return null;
		}
		value = value.trim();
		if (!HexPatterns.isPrefixedHexValue(value)) {
			return null;
		}
		register.setOffset(value);
		return register;
	}

	private static RegisterDefinition parseMember(Element mbElement) {
		// Every attribute is copied raw, and absent ones become null.
		RegisterDefinition member = new RegisterDefinition();
		String value = mbElement.attributeValue(NAME);
		member.setName(value);
		value = mbElement.attributeValue(DESCRIPTION);
		member.setDescription(value);
		value = mbElement.attributeValue(RANGE);
		member.setRange(value);

		value = mbElement.attributeValue(VALUE);
		member.setValue(value);

		value = mbElement.attributeValue(PROPERTY);
		member.setProperty(value);
		return member;
	}

	/**
	 * Loads module groups from a fixed relative file path and prints each one.
	 */
	public static void main(String[] args) {
		List<ModuleGroup> moduleGroups = ChipXmlParser
				.loadModuleGroups(new File("./Module-111.xml"));
		for (ModuleGroup moduleGroup : moduleGroups) {
			System.out.println(moduleGroup);
		}
	}

}
