/*
 * Loads a frame-settings file and exposes its values as public fields. load reads the whole file,
 * passes the bytes to ProtocolUtil.decrypt, and parses the resulting text as KEY=value lines into
 * a board type, two addresses, two lengths and two hex lists. getFileInfos then packs those values
 * into two FileInfo blocks, in order 0 and 1, for the downloader.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

public class FrameSettings {
	public static final String TYPE_STB="STB";
	public static final String TYPE_BVT="BVT";
	public static final String TYPE_TV="TV";
	public String type=TYPE_STB;
	
	public int address0;
	public int address1;
	public int length0;
	public int length1;
	public int[] preSteps0;
	public int[] preSteps1;
	/**
	 * Splits on commas and parses each entry as hex after removing a lowercase "0x", so "0x1A,
	 * 0x2B" gives [26, 43]. An empty string or "0X1A" throws NumberFormatException, and so does
	 * any entry above 7FFFFFFF.
	 */
	private int[] parseHexList(String text){
		String[] entries = text.split(",");
		int[] result=new int[entries.length];
		for(int i=0;i<entries.length;i++){
			result[i]=Integer.parseInt(entries[i].trim().replace("0x",""),16);
		}
		return result;
	}
	
	public boolean load(String filePath)throws NumberFormatException, IOException {
    	String srcFile = filePath;
    	File file = new File(srcFile);
    	// A path that does not exist as given is retried under the platform install location. When
    	// neither exists, an IOException without a message is thrown.
    	if(!file.exists()){
    		Location location = Platform.getInstallLocation();
    		if(null==location){
    			throw new IOException();
    		}
    		URL url = location.getURL();
    		srcFile=url.getPath()+"/"+filePath;
    		file = new File(srcFile);
    		if(!file.exists()){
    			throw new IOException();
    		}
    	}
		FileInputStream fis = new FileInputStream(srcFile);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		byte[] fileBytes = new byte[1024];
		int size =0;
		while ((size = fis.read(fileBytes)) != -1) {
			out.write(fileBytes, 0, size);
		}
		fis.close();
		byte[] original = ProtocolUtil.decrypt(out.toByteArray());
		// A null result from decrypt returns false before any field is touched.
		if(original==null){
			return false;
		}
		String text = new String(original,System.getProperty("file.encoding")); //$NON-NLS-1$
		// Lines split only on CRLF, and tabs are removed before matching. Keys must have no spaces
		// around "=", unknown lines are skipped, and a key repeated later overwrites the earlier
		// value.
		String[] lines = text.split("\r\n"); //$NON-NLS-1$
		Long tmpValue;
		for (String line : lines) {
			String entry = line.trim().replace("\t","");
			if(entry.equals("TYPE=BVT")){
				this.type=TYPE_BVT;
			}
			if(entry.equals("TYPE=TV")){
				this.type=TYPE_TV;
			}
			if(entry.startsWith("ADDRESS0=")){
				// Parsing as long and keeping the low 32 bits lets values up to FFFFFFFF through:
				// 0x80000000 becomes the int -2147483648, whose bits the header encoding sends
				// back out as 80 00 00 00.
				tmpValue = Long.parseLong(entry.substring(9).replace("0x",""),16);
				address0=tmpValue.intValue();
			}
			if(entry.startsWith("ADDRESS1=")){
				tmpValue = Long.parseLong(entry.substring(9).replace("0x",""),16);
				address1=tmpValue.intValue();
			}
			if(entry.startsWith("LEN0=")){
				tmpValue = Long.parseLong(entry.substring(5).replace("0x",""),16);
				length0=tmpValue.intValue();
			}
			if(entry.startsWith("LEN1=")){
				tmpValue = Long.parseLong(entry.substring(5).replace("0x",""),16);
				length1=tmpValue.intValue();
			}
			if(entry.startsWith("PRESTEP0=")){
				preSteps0 = parseHexList(entry.substring(9));
			}
			if(entry.startsWith("PRESTEP1=")){
				preSteps1 = parseHexList(entry.substring(9));
			}
		}
		out.close();
    	return true;
	}
	/**
	 * Entry 0 takes address0, preSteps0 and length0, and entry 1 takes the matching 1 fields. The
	 * arrays are passed as they are, so keys missing from the file leave zero or null.
	 */
	public FileInfo[] getFileInfos() {
		FileInfo[] fileList=new FileInfo[2];
		int i=0;
		for(i=0;i< fileList.length;i++){
			fileList[i]=new FileInfo();
		}
		fileList[0].setAddress(this.address0);
		fileList[1].setAddress(this.address1);
		
		fileList[0].setData(this.preSteps0);
		fileList[1].setData(this.preSteps1);
		
		fileList[0].setLength(this.length0);
		fileList[1].setLength(this.length1);
		return fileList;
	}
	
}
