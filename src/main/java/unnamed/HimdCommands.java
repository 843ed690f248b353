/*
 * Builds text commands for a board console as a fixed prefix followed by space-separated
 * arguments, and parses the hex dump lines the console sends back. All methods are static and
 * share only the constant prefixes, so there is no call order to keep. Two kinds of parser exist.
 * parseDumpBytes and parseDumpRegisters take one line at a time, find it by its address label, and
 * leave advancing the address to the caller, as the two demo methods show. The list parsers take
 * all received lines at once and follow a running offset label themselves.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HimdCommands {
	
	public final static String himdLPrefix="himd.l";

	private static String himdPrefix="himd";
	private static String himcPrefix="himc";
	private static String himmPrefix="himm";
	private static String hierPrefix="hier";
	private static String hiewPrefix="hiew";
	/**
	 * Every builder joins its prefix and arguments with this single space and passes each argument
	 * through unchanged, so callers supply the hex text and any 0x prefix themselves.
	 */
	private static String separator=" ";
	private static String mdLPrefix="md.l";
	private static String mdBPrefix="md.b";
	private static String mwLPrefix="mw.l";
	private static String higpiorPrefix = "higpior";
	private static String higpiowPrefix = "higpiow";


	public static String buildHigpiorCommand(String groupId, int number) {
		return higpiorPrefix+separator+groupId+separator+number;
	}
	
	public static String buildHigpiowCommand(String groupId, int number, int value, int level) {
		return higpiowPrefix+separator+groupId+separator+number+separator+value+separator+level;
	}
	
	/**
	 * hexCount is optional: with null the command ends after the value, e.g. mw.l 0x10 0x1.
	 */
	public static String buildMwLCommand(String hexAddress,String hexValue,String hexCount) {
		String command=mwLPrefix+separator+hexAddress+separator+hexValue;
		if(hexCount!=null){
			command+=separator+hexCount;
		}
		return command;
	}	
	
	/**
	 * Analyzes line and takes bytes values and puts them into memory array
	 * 
	 * @return
	 * Number of added bytes into memory array or 0 if line does not contain bytes from address bus
	 * 
	 * @param address
	 * Address of first byte in current line
	 * @param currentLine
	 * @param memory
	 * @param offset
	 * offset is for stitching memory at array on more than one line 
	 */
	public static int parseDumpBytes(long address,String currentLine,byte[] memory, int offset){
		// The int cast keeps the low 32 bits, so 0x81000000 prints as 81000000 even when it
		// arrives sign-extended from an int literal. Shorter addresses are padded to seven digits
		// plus the colon, e.g. 0x10 becomes 0000010:.
		StringBuilder pattern=new StringBuilder(Integer.toHexString((int)address).toLowerCase());
		pattern.append(":");
		while(pattern.length()<8){
			pattern.insert(0,'0');
		}
		// The first occurrence anywhere on the line counts, so an echoed command such as md.l
		// 0x81000000 0x40, which has no colon after the address, does not match.
		int offsetOnLine=currentLine.indexOf(pattern.toString());
		if(offsetOnLine==-1){
			return 0;
		}
		String hexValues=currentLine.substring(offsetOnLine+pattern.length()).trim();
		String[] bytes=hexValues.split(" ");
		for (int i = 0; i < bytes.length; i++) {
			// Splitting on single spaces turns the run of spaces before the trailing text column
			// into empty tokens, so the first empty token ends the hex part; a 16-byte line
			// returns 16 here. On a line without that gap, the trailing text reaches parseInt,
			// which throws NumberFormatException.
			if(bytes[i].length()==0){
				return i;
			}else{
				// memory must have room from offset onward; each token becomes one byte, so ff is
				// stored as -1.
				memory[i+offset]=(byte)Integer.parseInt(bytes[i], 16);
			}
		}
		return bytes.length;
	}
	
	protected static void runDumpBytesDemo(){
		String data="81000000: ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff    ................\n" + 
				"81000010: ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff    ................\n" + 
				"81000020: ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff    ................\n" + 
				"81000030: ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff    ................\n" + 
				"81000040: ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff    ................\n" + 
				"81000050: ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff    ................\n" + 
				"81000060: ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff    ................\n" + 
				"81000070: ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff    ................\n" + 
				"81000080: ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff    ................\n" + 
				"81000090: ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff    ................\n" + 
				"810000a0: ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff    ................\n" + 
				"810000b0: ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff    ................\n" + 
				"810000c0: ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff    ................\n" + 
				"810000d0: ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff    ................\n" + 
				"810000e0: ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff    ................\n" + 
				"810000f0: ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff    ................\n" + 
				"fastboot# ";
		byte[] byteArray=new byte[256];
		int bytesCount=0;
		long address=0x81000000;
		String[] lines=data.split("\n");
		for(int i=0;i<lines.length;i++){
			// The caller advances the address by the bytes taken so that the next line's label
			// matches. The trailing prompt line matches nothing and adds 0, and the sixteen lines
			// of 16 bytes print 256.
			int analyzed=parseDumpBytes(address, lines[i], byteArray, bytesCount);
			if(analyzed>0){
				bytesCount+=analyzed;
				address+=analyzed;
			}
		}
		System.out.println(bytesCount);
	}
	
	public static String buildMdBCommand(String hexAddress,String hexLength) {
		return mdBPrefix+separator+hexAddress+separator+hexLength;
	}
	
	public static String buildMdLCommand(String hexAddress,String hexLength) {
		return mdLPrefix+separator+hexAddress+separator+hexLength;
	}
	
	/**
	 * Uses the same address label rules as parseDumpBytes, but each hex word is kept as text in
	 * registers, and the return value counts words, not bytes.
	 */
	public static int parseDumpRegisters(long address,String currentLine,List<String> registers){
		StringBuilder pattern=new StringBuilder(Integer.toHexString((int)address).toLowerCase());
		pattern.append(":");
		while(pattern.length()<8){
			pattern.insert(0,'0');
		}
		int offsetOnLine=currentLine.indexOf(pattern.toString());
		if(offsetOnLine==-1){
			return 0;
		}
		String hexValues=currentLine.substring(offsetOnLine+pattern.length()).trim();
		String[] registersArray=hexValues.split(" ");
		for (int i = 0; i < registersArray.length; i++) {
			if(registersArray[i].length()==0){
				return i;
			}else{
				registers.add(registersArray[i]);
			}
		}
		return registersArray.length;
		
	}
		
	protected static void runDumpRegistersDemo(){
		String data="fastboot# md.l 0x81000000 0x40\n" + 
				"81000000: ffffffff ffffffff ffffffff ffffffff    ................\n" + 
				"81000010: ffffffff ffffffff ffffffff ffffffff    ................\n" + 
				"81000020: ffffffff ffffffff ffffffff ffffffff    ................\n" + 
				"81000030: ffffffff ffffffff ffffffff ffffffff    ................\n" + 
				"81000040: ffffffff ffffffff ffffffff ffffffff    ................\n" + 
				"81000050: ffffffff ffffffff ffffffff ffffffff    ................\n" + 
				"81000060: ffffffff ffffffff ffffffff ffffffff    ................\n" + 
				"81000070: ffffffff ffffffff ffffffff ffffffff    ................\n" + 
				"81000080: ffffffff ffffffff ffffffff ffffffff    ................\n" + 
				"81000090: ffffffff ffffffff ffffffff ffffffff    ................\n" + 
				"810000a0: ffffffff ffffffff ffffffff ffffffff    ................\n" + 
				"810000b0: ffffffff ffffffff ffffffff ffffffff    ................\n" + 
				"810000c0: ffffffff ffffffff ffffffff ffffffff    ................\n" + 
				"810000d0: ffffffff ffffffff ffffffff ffffffff    ................\n" + 
				"810000e0: ffffffff ffffffff ffffffff ffffffff    ................\n" + 
				"810000f0: ffffffff ffffffff ffffffff ffffffff    ................\n" + 
				"fastboot# \n";		
		List<String> registers=new ArrayList<String>();
		long address=0x81000000;
		String[] lines=data.split("\n");
		for(int i=0;i<lines.length;i++){
			int analyzed=parseDumpRegisters(address, lines[i], registers);
			if(analyzed>0){
				// Each md.l word covers 4 bytes, so 4 words per line move the address by 16, onto
				// the next label. The echoed command line adds nothing, which leaves 64 words.
				address+=4*analyzed;
			}
		}
		System.out.println(registers);
	}
	public static String buildHimcCommand(String hexStartAddress,String hexCount,String hexValue) {
		return himcPrefix+separator+hexStartAddress+separator+hexCount+separator+hexValue;
	}
	
	/**
	 * The third argument is always the fixed text 0xFF.
	 */
	public static String buildFillCommand(String hexAddress) {
		return himdLPrefix+separator+hexAddress+separator+"0xFF";
	}
	
	/**
	 * Lines are matched against a running offset label instead of an address: five hex digits and
	 * a colon, 00000: then 00010:. The offset advances by 16 only when a line matches, so lines
	 * must arrive in dump order, and once a label is missing, later lines no longer match.
	 */
	public static List<String> parseDumpWords(List<String> receivedLines){
		ArrayList<String> lineBytes=new ArrayList<String> ();
		int offset=0;
		int from=-1;
		for(String line:receivedLines){
			StringBuilder pattern=new StringBuilder(Integer.toHexString(offset).toLowerCase());
			pattern.append(":");
			while(pattern.length()<6){
				pattern.insert(0,'0');
			}
			from=line.indexOf(pattern.toString());
			if(from!=-1){
				String bytesLine=line.substring(from+pattern.length()).trim();
				String[] byteValues=bytesLine.split(" ");
				byteValues=Arrays.copyOf(byteValues, byteValues.length-1);
				for(int i=0;i<byteValues.length-1;i++){
					// Stops at the first empty token, the gap before any trailing text.
					if(byteValues[i].length()==0){
						break;
					}else{
						lineBytes.add(byteValues[i]);
					}
				}
				offset+=16;
			}
		}
		lineBytes.trimToSize();
		return lineBytes;
	}
	
	/**
	 * Uses a four-digit label, 0000: then 0010:, and adds every token after it, including empty
	 * ones and any trailing text.
	 */
	public static List<String> parseDumpFields(List<String> receivedLines){
			ArrayList<String> lineBytes=new ArrayList<String> ();
			int offset=0;
			int from=-1;
			for(String line:receivedLines){
				StringBuilder pattern=new StringBuilder(Integer.toHexString(offset).toLowerCase());
				pattern.append(":");
				while(pattern.length()<5){
					pattern.insert(0,'0');
				}
				from=line.indexOf(pattern.toString());
				if(from!=-1){
					String bytesLine=line.substring(from+pattern.length()).trim();
					String[] byteValues=bytesLine.split(" ");
					for(int i=0;i<byteValues.length;i++){
						lineBytes.add(byteValues[i]);
					}
					offset+=16;
				}
			}
			lineBytes.trimToSize();
			return lineBytes;
	}	
	
	public static String buildHimmCommand(String himmRegisterAddress,String hexValue) {
		return himmPrefix+separator+himmRegisterAddress+separator+hexValue;
	}
	
	public static String buildHierCommand(String port,String hexDeviceAddress,String hexRegisterAddress,String hexCount,String hexRegisterAddressWidth,String hexRegisterWidth) {
		return hierPrefix+separator+port+separator+hexDeviceAddress+separator+hexRegisterAddress+separator+hexCount+separator+hexRegisterAddressWidth+separator+hexRegisterWidth;
	}
	
/**
 * Uses the same six-character offset label as parseDumpWords (00000:), but keeps every token up to
 * the first empty one.
 */
public static List<String> parseDumpTokens(List<String> receivedLines){
	ArrayList<String> tokens=new ArrayList<String> ();
	int offset=0;
	String hexString=null;
	StringBuilder pattern=null;
	for(String line:receivedLines){
		hexString=Integer.toHexString(offset);
		pattern=new StringBuilder(hexString.toLowerCase()+":");
		while(pattern.length()<6){
			pattern.insert(0,"0");
		}
		int from=line.indexOf(pattern.toString());
		if(from!=-1){
			String bytesLine=line.substring(from+pattern.length()).trim();
			String[] byteValues=bytesLine.split(" ");
					
			for(int i=0;i<byteValues.length;i++){
				if(byteValues[i].length()==0){
					break;
				}else{
					tokens.add(byteValues[i]);
				}
			}
			offset+=16;
		}
	}
	tokens.trimToSize();
	return tokens;
	}	
	
	/**
	 * Mirrors buildHierCommand, with the register value in the fourth argument place instead of a
	 * count.
	 */
	public static String buildHiewCommand(String port,String hexDeviceAddress,String hexRegisterAddress,String hexRegisterValue,String hexRegisterAddressWidth,String hexRegisterWidth) {
		return hiewPrefix+separator+port+separator+hexDeviceAddress+separator+hexRegisterAddress+separator+hexRegisterValue+separator+hexRegisterAddressWidth+separator+hexRegisterWidth;
	}
	
	public static String buildHimdCommand(String himdStartAddress,String hexCount) {
		return himdPrefix+separator+himdStartAddress+separator+hexCount;
	}
}
