package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 寄存器组定义(包含寄存器集合和寄存器集合的解析定义集合)
 * 
 * @see RegisterDefine
 * @see RegisterDefinition
 */
public class RegisterGroupDefine extends NamedItem {

	/**
	 * 开始偏移
	 */
	private String startOffset;

	/**
	 * 结束偏移
	 */
	private String endOffset;

	/**
	 * 指定寄存器组的所有的寄存器
	 */
	private RegisterDefine[] registerDefines = new RegisterDefine[0];

	/**
	 * 成员定义
	 */
	private RegisterDefinition[] members = new RegisterDefinition[0];

	/**
	 * 每个bit位的掩码,1表示该bit位被占用
	 */
	private byte[] bitMask = new byte[32];

	public RegisterDefinition[] getMembers() {
		return members;
	}

	public String getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(String startOffset) {
		this.startOffset = startOffset;
	}

	public String getEndOffset() {
		return endOffset;
	}

	public void setEndOffset(String endOffset) {
		this.endOffset = endOffset;
	}

	public void setMembers(RegisterDefinition[] members) {
		this.members = members;
	}

	/**
	 * 判断寄存器组是否有所有成员定义都是只读的
	 * 
	 * @return true: 只读; false: 不只读.
	 */
	public boolean isReadOnly() {
		// No members means the result is true.
		for (RegisterDefinition member : members) {
			if (!member.isReadOnly()) {// 不只读
				return false;
			}
		}
		return true;
	}

	/**
	 * 标记一个区间内的bit位为不可用
	 * 
	 * @param startBitIndex
	 *            开始索引
	 * @param endBitIndex
	 *            结束索引
	 */
	public void markBits(int startBitIndex, int endBitIndex) {
		// Both ends are inclusive. Indexes outside 0 to 31 are skipped without error.
		for (int i = startBitIndex; i <= endBitIndex; i++) {
			markBit(i);
		}
	}

	/**
	 * 标记指定bit位为不可用
	 * 
	 * @param bitIndex
	 *            指定bit位
	 */
	public void markBit(int bitIndex) {
		if (bitIndex < 0) {
			return;
		}
		if (bitIndex < bitMask.length) {
			bitMask[bitIndex] = 1;
		}
	}

	/**
	 * 查询指定bit位是否被占用
	 * 
	 * @param bitIndex
	 *            指定bit位
	 * @return true被设置，即bit位被占用,否则,false
	 */
	public boolean isBitSet(int bitIndex) {
		if (bitIndex < 0) {
			return false;
		}

		if (bitIndex < bitMask.length) {
			if (bitMask[bitIndex] == 1) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * 从本寄存器组定义，创建一个寄存器组
	 * 
	 * @return 将定义中的成员定义赋加到寄存器组中，返回寄存器组
	 */
	public RegisterGroup createRegisterGroup() {
		RegisterGroup registerGroup = new RegisterGroup();
		registerGroup.setGroupDefine(this);

		Register register = null;
		List<Register> registers = new ArrayList<Register>();
		// Each new register gets this group as its container, so isLocked and isBitWritable then
		// consult this definition.
		for (RegisterDefine registerDefine : registerDefines) {
			register = registerDefine.createRegister();
			if (register != null) {
				registers.add(register);
				register.setContainer(registerGroup);
			}
		}
		registerGroup.setRegisters(registers.toArray(new Register[registers
				.size()]));

		return registerGroup;
	}

	public RegisterDefine[] getRegisterDefines() {
		return registerDefines;
	}

	public void setRegisterDefines(RegisterDefine[] registerDefines) {
		this.registerDefines = registerDefines;
	}

	/**
	 * 处理所有的成员范围定义
	 */
	public void applyMemberRanges() {
		// Only members that are not read-only mark bits, and a marked bit makes
		// Register.isBitWritable return false.
		for (RegisterDefinition member : getMembers()) {
			if (member.isReadOnly()) {
				continue;
			}

			// member is not readonly
			String range = member.getRange();

			// getRange() must not be null here.
			if (range.trim().length() == 0) {
				continue;
			}

			// The full-width colon is turned into an ASCII one, so both separators are accepted.
			range = range.replace("：", ":");

			int index = range.indexOf(":");
			if (index == -1) {
				try {
					// The single-bit form is not trimmed, so " 5" fails to parse and marks
					// nothing.
					int bitIndex = Integer.parseInt(range);
					markBit(bitIndex);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else {
				String[] ranges = range.split(":");
				// A range with more than one colon is ignored.
				if (ranges.length == 2) {
					int startBitIndex = -1;
					int endBitIndex = -1;
					// A range with an end that is no number marks nothing, like the single-bit form.
					try {
						startBitIndex = Integer.parseInt(ranges[0].trim());
					} catch (NumberFormatException e) {
						e.printStackTrace();
						continue;
					}

					try {
						endBitIndex = Integer.parseInt(ranges[1].trim());
					} catch (NumberFormatException e) {
						e.printStackTrace();
						continue;
					}

					// 标记区间内的bit位
					if (startBitIndex < endBitIndex) {
						markBits(startBitIndex, endBitIndex);
					} else {
						markBits(endBitIndex, startBitIndex);
					}
				}
			}
		}
	}
}
