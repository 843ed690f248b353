/*
 * A singleton that pushes boot data over a serial connection and waits for the board to report
 * that it started. startDownload runs downloadBoot in a user Job. downloadBoot loads a
 * FrameSettings file named after the holder's name, sends it through sendFiles, then waits for
 * START_MARKER in the incoming text. sendFiles sends a boot header, then for each FileInfo a file
 * header, numbered data frames of up to 1024 bytes and an end frame. Every frame goes through
 * sendFrameAndWaitAck, which resends it until a BYTE_AA reply arrives or time runs out, so the
 * connection and name must be set before a download starts.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Shell;
import org.obvelin.connector.api.serial.SerialConnection;

public class UBootDownloader extends SerialConnectionHolder {
	private UBootDownloader(){}
	public final static UBootDownloader INSTANCE=new UBootDownloader();
	
	public static final String START_MARKER="start download process.";
	public static final String SETTINGS_DIR="Resources/Common/ChipFrameSettingConstants/";
	public static final long DEFAULT_DELAY=100;
	public static final int START_TIMEOUT=15000;
	/**
	 * Seeded with the current time, so the non-BVT boot header carries a different value on each
	 * run.
	 */
	public static final Random random=new Random(new Date().getTime());
	
	public boolean sendCommand(String command, long timeout) throws IOException {
		// The head frame must be acknowledged before the command frame is sent. The first failure
		// logs a warning and returns false.
		byte[] commandHeadFrame = FrameEncoder.toBytes(ProtocolUtil.buildHeaderFrame(command));
		if(!sendFrameAndWaitAck(commandHeadFrame, ProtocolUtil.LONG_TIMEOUT_MS, ProtocolUtil.TIMEOUT_SHORT)){
			ConsoleWriter.writeWarningLine("WARNING: Send command head frame failed!");
			return false;
		}
		byte[] commandFrame = FrameEncoder.toBytes(ProtocolUtil.buildCommandFrame(command));
		if(!sendFrameAndWaitAck(commandFrame, ProtocolUtil.LONG_TIMEOUT_MS, ProtocolUtil.TIMEOUT_SHORT)){
			ConsoleWriter.writeWarningLine("WARNING: Send command frame failed!");
			return false;
		}
		return true;
	}
	
	public int writeBytes(byte[] bytes) throws IOException {
		assert bytes != null;
		// Flushing after each write pushes the frame out at once, so the reply timing in
		// sendFrameAndWaitAck starts from the real send.
		connection.getRemoteOutputStream().write(bytes);
		connection.getRemoteOutputStream().flush();
		return bytes.length;
    }

	public int readBytes(StringBuilder buffer, int length) throws IOException {
		assert buffer != null;
		byte[] bytes = new byte[length];
		// Reading only when available() is positive keeps this call from blocking: it returns 0 at
		// once when nothing has arrived. Each byte is cast to char with sign extension, so a byte
		// of -1 is stored as char 0xFFFF.
		if(connection.getRemoteInputStream()!=null&&connection.getRemoteInputStream().available()>0){
			int read = connection.getRemoteInputStream().read(bytes, 0, length);
			for (int i = 0; i < read; i++) {
				buffer.append((char)bytes[i]);
			}
			return read;
		}else{
			return 0;
		}
    }

    /**
     * The outer loop resends the whole frame until timeout milliseconds have passed. After each
     * send, the inner loop polls one byte at a time for up to frameTimeout milliseconds. BYTE_AA
     * returns true at once, while BYTE_55 or any other byte ends that wait and triggers a resend.
     * Silence until the frame timeout also triggers a resend. reply is cleared before each
     * attempt.
     */
    public boolean sendFrameAndWaitAck(byte[] data, long timeout, long frameTimeout) throws IOException {
        StringBuilder reply = new StringBuilder();
        long startTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - startTime < timeout) {
            reply.delete(0, reply.length());
            if (writeBytes(data) != data.length) {
                return false;
            }
            boolean receiving = true;
            long frameStartTime = System.currentTimeMillis();
            while (receiving) {
            	// The expiry check comes before the read, so one last poll still happens, and a
            	// byte arriving in it is honoured.
            	if(System.currentTimeMillis()-frameStartTime>frameTimeout){
            		receiving = false;
            	}
            	int receiveBytes = readBytes(reply, 1);
            	if (receiveBytes == 1) {
            		// Masking with 0xFF undoes the sign extension from readBytes, turning char
            		// 0xFFFF back into 0xFF, so the value compares with the 0 to 255 protocol
            		// constants.
            		switch (reply.charAt(0) & 0xFF) {
            		case ProtocolUtil.BYTE_AA:
            			reply.deleteCharAt(0);
            			return true;
            			case ProtocolUtil.BYTE_55:
            				reply.deleteCharAt(0);
            				receiving = false;
            				break;
            			default:
            				receiving = false;
            				break;
            		}
            	}
            }
        }
        return false;
    }
    
    public boolean sendBootHeader(FrameSettings fsc) throws IOException {
		// BVT boards get no frame: incoming text is collected for up to START_TIMEOUT ms until
		// five consecutive spaces appear, then a single BYTE_AA byte is written. A failed write is
		// printed and the wait continues.
		if(fsc.type.equals("BVT")){
			StringBuilder received = new StringBuilder();
			long startTime = System.currentTimeMillis();
			while (System.currentTimeMillis() - startTime < START_TIMEOUT) {
				byte[] buffer = new byte[BUFFER_SIZE];
				int readSize = connection.getRemoteInputStream().read(buffer);
				if(readSize>0){
					for (int i = 0; i < readSize; i++) {
						received.append((char)buffer[i]);
					}
				}
				if(received.indexOf("     ")!=-1){
					try{
						this.writeBytes(new byte[]{(byte) ProtocolUtil.BYTE_AA});
						return true;
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}
		}else{
			int crc=0;
			int[] buffer=new int[14];
			
			// One random int fills both the length field and the address field of this header.
			int length = random.nextInt();
			int address = length;
			
			buffer[0] = 0xFE;
			buffer[1] = 0x00;
			buffer[2] = 0xFF;
			buffer[3] = 0x01;

			buffer[4]=(length>>24)&0xFF;
			buffer[5]=(length>>16)&0xFF;
			buffer[6]=(length>>8)&0xFF;
			buffer[7]=length&0xFF;

			buffer[8]=(address>>24)&0xFF;
			buffer[9]=(address>>16)&0xFF;
			buffer[10]=(address>>8)&0xFF;
			buffer[11]=address&0xFF;

			// The checksum covers entries 0 to 11 and is stored high byte first. The 13 ms
			// per-frame wait makes the header repeat quickly until the board answers within
			// START_TIMEOUT.
			crc=ProtocolUtil.computeCrc16(buffer, 12, ProtocolUtil.MODE_ONE);

			buffer[12] = (crc>>8)&0xFF;
			buffer[13] = crc&0xFF;
			try {
				return this.sendFrameAndWaitAck(FrameEncoder.toBytes(buffer), START_TIMEOUT, 13);
			} catch (IOException e) {
				return false;
			}
		}
		return false;
    }
    
    /**
     * Same 14-entry layout as the boot header, filled from the block: a length of 2500
     * (0x000009C4) gives entries 4 to 7 as 00 00 09 C4, and the address follows big-endian in
     * entries 8 to 11. An IOException is reported as false.
     */
    boolean sendFileHeader(FileInfo fileInfo){
    	int crc=0;
		int[] buffer=new int[14];
		int length = fileInfo.getLength();
		int address = fileInfo.getAddress();
		
		buffer[0] = 0xFE;
		buffer[1] = 0x00;
		buffer[2] = 0xFF;
		buffer[3] = 0x01;

		buffer[4]=(length>>24)&0xFF;
		buffer[5]=(length>>16)&0xFF;
		buffer[6]=(length>>8)&0xFF;
		buffer[7]=length&0xFF;

		buffer[8]=(address>>24)&0xFF;
		buffer[9]=(address>>16)&0xFF;
		buffer[10]=(address>>8)&0xFF;
		buffer[11]=address&0xFF;

		crc=ProtocolUtil.computeCrc16(buffer, 12, ProtocolUtil.MODE_ONE);

		buffer[12] = (crc>>8)&0xFF;
		buffer[13] = crc&0xFF;
		try {
			return this.sendFrameAndWaitAck(FrameEncoder.toBytes(buffer), ProtocolUtil.LONG_TIMEOUT_MS, ProtocolUtil.TIMEOUT_SHORT);
		} catch (IOException e) {
			return false;
		}
    }

	/**
	 * The frame is the BYTE_DA marker, the sequence number and its complement, the payload, then a
	 * 2-byte checksum over everything before it, so a 1024-byte payload makes 1029 entries. For
	 * seq 300, entries 1 and 2 are 0x2C and 0xD3.
	 */
	public boolean sendDataFrame(int seq,byte[] payload){
		int len=payload.length;
		int[] frame=new int[len + 5];
		
		int crc= 0;
		frame[0] = ProtocolUtil.BYTE_DA;

		frame[1] = seq&0xFF;
		frame[2] = (~seq)&0xFF;
		for(int i=0;i<len;i++){
			frame[i+3] = payload[i]&0xFF;
		}

		crc = ProtocolUtil.computeCrc16(frame, len + 3, ProtocolUtil.MODE_ONE);
		frame[3+len] = (crc>>8)&0xFF;
		frame[4+len] = crc&0xFF;
		try {
			return this.sendFrameAndWaitAck(FrameEncoder.toBytes(frame), ProtocolUtil.LONG_TIMEOUT_MS, ProtocolUtil.TIMEOUT_MEDIUM);
		} catch (IOException e) {
			return false;
		}
	}
	
	
	/**
	 * Same marker, sequence and checksum scheme as a data frame but with BYTE_ED and no payload.
	 * It is sent with the sequence number that follows the last data frame.
	 */
	public boolean sendEndFrame(int seq){
		int[] buffer=new int[5];
		int crc = 0;
		
		buffer[0] = ProtocolUtil.BYTE_ED;
		buffer[1] = seq&0xFF;
		buffer[2] = (~seq)&0xFF;
		crc = ProtocolUtil.computeCrc16(buffer, 3, ProtocolUtil.MODE_ONE);
		buffer[3] = (crc>>8)&0xFF;
		buffer[4] = (crc&0xFF);
		try {
			return this.sendFrameAndWaitAck(FrameEncoder.toBytes(buffer), ProtocolUtil.LONG_TIMEOUT_MS, ProtocolUtil.TIMEOUT_MEDIUM);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean sendFiles(FileInfo[] fileList,FrameSettings fsc) throws IOException{
		//send boot header head frame
		if(!this.sendBootHeader(fsc)){
			return false;
		}
		//send files header
		int offset=0;
		int leftLength=0;
		int seq=0;
		int currentLen=0;
		byte[] realFileData=null;
		byte[] tosend=null;
		byte[] fileData=null;
		FileInfo fileInfo=null;
		for(int i=0;i<fileList.length;i++){
			fileInfo=fileList[i];
			if(!this.sendFileHeader(fileInfo)){
				return false;
			}
			//send file data
			fileData=FrameEncoder.toBytes(fileInfo.getData());
			// Only getLength() bytes are sent. If that exceeds the encoded data, copyOfRange pads
			// the end with zero bytes, and a negative length throws IllegalArgumentException.
			realFileData=Arrays.copyOfRange(fileData, 0, fileInfo.getLength());
			leftLength=realFileData.length;
			// Sequence numbers restart at 1 for each block. A 2500-byte block is sent as frames 1,
			// 2 and 3 of 1024, 1024 and 452 bytes, followed by end frame 4, and a 0-byte block
			// sends only end frame 1.
			seq=1;
			offset=0;
			while(leftLength>0){
				currentLen=Math.min(1024, leftLength);
				tosend=Arrays.copyOfRange(realFileData, offset, offset+currentLen);
				if(!this.sendDataFrame(seq++, tosend)){
					return false;
				}
				leftLength-=tosend.length;
				offset+= tosend.length;
			}
			if(!this.sendEndFrame(seq)){
				return false;
			}
		}
		
		return true;
	}
	
	protected boolean waitForStartMarker() throws IOException {
		long startTime=System.currentTimeMillis();
		StringBuilder received=new StringBuilder();
		// Auto-receive is turned off before reading the remote stream directly. Text accumulates
		// across reads, so a marker split between two reads is still found.
		this.connection.setAutoReceive(false);
		while(true){
			if(System.currentTimeMillis()-startTime>=START_TIMEOUT){
				return false;
			}
			
			byte[] buffer = new byte[BUFFER_SIZE];
			int readSize = connection.getRemoteInputStream().read(buffer);
			if(readSize>0){
				for (int i = 0; i < readSize; i++) {
					received.append((char)buffer[i]);
				}
			}
			// START_MARKER is already lowercase, so lowercasing the received text makes the match
			// case-insensitive. Without a match the method gives up after START_TIMEOUT ms.
			if(received.toString().toLowerCase().indexOf(START_MARKER)!=-1){
				return true;
			}
		}
	}
	public void startDownload(SerialConnection conn,Shell shell,IJobChangeListener listener) {
		if(!BootState.INSTANCE.isBooted()){
			BootState.INSTANCE.setBooted(true);
		}
		// Use job!
		Job job = new Job(Messages.UBoot_Dialog_Caption) {
			public IStatus run(IProgressMonitor monitor) {
				UBootDownloader.this.connected=true;
				monitor.beginTask(Messages.UBoot_Label_Tips_StartingUBoot, 100);
				
				// INSTANCE is the only instance the private constructor allows, so this uses the
				// same connection and name as UBootDownloader.this.
				int result=UBootDownloader.INSTANCE.downloadBoot(
						new SubProgressMonitor(monitor, 100, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
				monitor.done();
				UBootDownloader.this.connected=false;
				
				if(result==SerialConnectionHolder.RESULT_FAILED){
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		job.addJobChangeListener(listener);
		job.setUser(true);
		job.schedule();
	}
	/**
	 * Runs the download operation.
	 *
	 * @param monitor the progress monitor
	 */
	
	public int downloadBoot(SubProgressMonitor monitor) {
		ConsoleWriter.writeInfoLine("Please turn off the board, and then restart it...");
		//Runs new operation
		ConsoleWriter.writeInfo("Wait for UBoot start...");
		try {
			FrameSettings fsc = new FrameSettings();
			// The path comes from SETTINGS_DIR and the name given through setName: a name of ABC
			// reads SETTINGS_DIR + "ABC.fsc", tried first relative to the working directory and
			// then under the install location.
			fsc.load(SETTINGS_DIR+this.name+".fsc");
			FileInfo[] fileList=fsc.getFileInfos();
			// Progress is split 20/60/20 over the 100 units of the sub-monitor: settings loaded,
			// files sent, start marker seen.
			monitor.worked(20);
			if(!sendFiles(fileList,fsc)){
				ConsoleWriter.writeWarning("FAILED!!!\n");
				ConsoleWriter.writeWarningLine("Failed to download boot!");
				return RESULT_FAILED;
			}
			monitor.worked(60);
			if(!this.waitForStartMarker()){
				ConsoleWriter.writeWarning("FAILED!!!\n");
				ConsoleWriter.writeWarningLine("HiReg didn't receive the corrent signal message.");
				return RESULT_FAILED;
			}
			monitor.worked(20);
			monitor.done();
		} catch ( IOException e) {
			ConsoleWriter.writeWarning("FAILED!!!\n");
			ConsoleWriter.writeWarningLine("Cannot load necessary chip data from '"+this.name+".fsc'!");
			ConsoleWriter.writeWarningLine("Please make sure you have the corrent data file in '"+SETTINGS_DIR+"' folder.");
			monitor.done();
			return RESULT_FAILED;
		} catch ( NumberFormatException e) {
			ConsoleWriter.writeWarning("FAILED!!!\n");
			ConsoleWriter.writeWarningLine("Data convert error. The data file may be damaged.");
			monitor.done();
			return RESULT_FAILED;
		}
		ConsoleWriter.writeInfo("OK\n");
		BootState.INSTANCE.setBooted(true);
		return RESULT_OK;
	}
	
}
