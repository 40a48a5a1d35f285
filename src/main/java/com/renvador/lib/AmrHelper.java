/*
 * Converts speech audio between WAV and AMR. Wav2Amr writes the six-byte AMR magic and then copies
 * everything Android's AmrInputStream yields from the WAV file. Amr2Wav checks that magic, reads
 * the first frame to learn its header byte and size, then finds each later frame by scanning for
 * that same header byte. Each frame goes through the native opencore_amr decoder (DecoderInit,
 * DecoderDecode per frame, DecoderExit once). The output is 16-bit little-endian mono PCM at 8000
 * Hz behind a 44-byte header that is written last, when the frame count is known.
 */
package com.renvador.lib;

import android.media.AmrInputStream;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class AmrHelper {

	static{
		// The native methods below bind to this library, which is loaded once when the class is
		// initialized.
		System.loadLibrary("opencore_amr");
	}
	
	/**
	 * Largest frame size calcAMRFrameSize can return (32 for 12200 bps), so any single frame fits
	 * this buffer.
	 */
	private static final int AMR_FRAME_SIZE = 32;
	/**
	 * Samples per decoded frame: 8000 Hz / 50 frames per second = 160 samples, or 320 bytes of
	 * 16-bit PCM.
	 */
	private static final int PCM_FRAME_SIZE = 160;
	private static final int AMR_FRAME_COUNT_PER_SECOND = 50;
	/**
	 * These are the same six bytes that Wav2Amr writes one at a time, and that Amr2Wav compares
	 * with the start of the file.
	 */
	private static final String AMR_Header = "#!AMR\n";
	private static final int SAMPLE_RATE = 8000;
	/**
	 * 8000 samples/s x 2 bytes x 1 channel = 16000, written into the WAV header.
	 */
	private static final int AvgBytesPerSec = 16000;
	
	public enum Mode{
		MR475,
		MR515,
		MR59,
		MR67,
		MR74,
		MR795,
		MR102,
		MR122,
		MRDTX,
		N_MODES;
	}
	public static native long EncoderInit(int dtx);
	public static native int EncoderEncode(long enstate, int md, short[] speech, byte[] out);
	public static native void EncoderExit(long enstate);
	/**
	 * Amr2Wav passes this handle to every DecoderDecode call and to DecoderExit once, and uses 0
	 * to mean there is no decoder left to free.
	 */
	public static native long DecoderInit();
	public static native void DecoderDecode(long decstate,byte[] in,short[] out);
	public static native void DecoderExit(long enstate);

	/**
	 * Returns true once the whole stream is copied, and false after a FileNotFoundException or
	 * IOException; other exceptions propagate.
	 */
	public static boolean Wav2Amr(String wavPath,String amrPath){

		FileInputStream inputStream = null;
		AmrInputStream amrInputStream = null;
		OutputStream amrout = null;
		try {
			inputStream = new FileInputStream(wavPath);
			amrInputStream = new AmrInputStream(inputStream);
			amrout=new FileOutputStream(amrPath);//设置amr输出  


		    int i=0;
		    byte[] buffer = new byte[1024*4];
		    // The magic goes out before any encoded data, so the file starts like the ones Amr2Wav
		    // accepts.
		    amrout.write('#');
		    amrout.write('!');
		    amrout.write('A');
		    amrout.write('M');
		    amrout.write('R');
		    amrout.write(0x0a);
		    
		    // A read count of 0 only means the encoder has no frame ready yet; -1 ends the copy.
		    while ((i = amrInputStream.read(buffer)) != -1) {
		    	amrout.write(buffer, 0, i);
		    }

		    amrout.close();  
		    amrInputStream.close();
		    inputStream.close();
		    
		    return true;
		    
		    
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only a failure gets here: what it opened is closed.
		closeQuietly(amrout, amrInputStream, inputStream);

		return false;
	    
	}

	/**
	 * Null entries are skipped, and a failing close is printed without stopping the remaining
	 * closes.
	 */
	private static void closeQuietly(Closeable... items){
		for (Closeable item : items) {
			try {
				if (item != null) item.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Overwrites the 44-byte placeholder with a RIFF header, with multi-byte fields little-endian;
	 * 100 frames give DataLen = 100*160*1*16/8 = 32000 and FileLen = 36+32000 = 32036.
	 */
	private static void WriteWavHeader(RandomAccessFile wav_file, int frame_num) throws IOException
	{
		wav_file.seek(0);
		byte header[] = new byte[44];
		final int BitsPerSample = 16;
		final int ChannelNum = 1;
		final int DataLen = frame_num*PCM_FRAME_SIZE*ChannelNum*BitsPerSample/8;
		final int FileLen = 36+DataLen;

	    header[0] = 'R'; // RIFF chunk
	    header[1] = 'I';
	    header[2] = 'F';
	    header[3] = 'F';
	    header[4] = (byte)(FileLen&0xff);//ChunkSize
	    header[5] = (byte)((FileLen>>8)&0xff);
	    header[6] = (byte)((FileLen>>16)&0xff);
	    header[7] = (byte)((FileLen>>24)&0xff);
	    header[8] = 'W';//WAVE
	    header[9] = 'A';
	    header[10] = 'V';
	    header[11] = 'E';
	    header[12] = 'f'; // 'fmt ' chunk
	    header[13] = 'm';
	    header[14] = 't';
	    header[15] = ' ';
	    header[16] = 16; // 4 bytes: size of 'fmt ' chunk, Length = 16
	    header[17] = 0;
	    header[18] = 0;
	    header[19] = 0;
	    header[20] = 1; // format = 1
	    header[21] = 0;
	    header[22] = (byte) ChannelNum;//Channels
	    header[23] = 0;
	    header[24] = (byte)(SAMPLE_RATE&0xff);
	    header[25] = (byte)((SAMPLE_RATE>>8)&0xff);
	    header[26] = (byte)((SAMPLE_RATE>>16)&0xff);
	    header[27] = (byte)((SAMPLE_RATE>>24)&0xff);
	    header[28] = (byte)(AvgBytesPerSec&0xff);
	    header[29] = (byte)((AvgBytesPerSec>>8)&0xff);
	    header[30] = (byte)((AvgBytesPerSec>>16)&0xff);
	    header[31] = (byte)((AvgBytesPerSec>>24)&0xff);
	    // 1 channel x 16 bits / 8 = 2 bytes per sample frame.
	    header[32] = (byte)(ChannelNum*BitsPerSample/8); // block align
	    header[33] = 0;
	    header[34] = BitsPerSample; // bits per sample
	    header[35] = 0;
	    header[36] = 'd';//data
	    header[37] = 'a';
	    header[38] = 't';
	    header[39] = 'a';
	    header[40] = (byte)(DataLen&0xff);//DataSize
	    header[41] = (byte)((DataLen>>8)&0xff);
	    header[42] = (byte)((DataLen>>16)&0xff);
	    header[43] = (byte)((DataLen>>24)&0xff);
	    wav_file.write(header, 0, 44);
	}
	/**
	 * Rounds half up for non-negative x (2.5 gives 3, 2.4 gives 2), which is the only kind of
	 * value used here.
	 */
	private static int myround(double x){
		return (int)(x+0.5);
	}
	/**
	 * Bits 3-6 of the header select a table index; 0x3C & 0x78 = 0x38, >> 3 = 7 gives 12200.
	 * Indices 8-15 fall past the eight-entry table and throw ArrayIndexOutOfBoundsException.
	 */
	private static int calcAMRFrameSize(byte frameHeader){
		
        int bitrate;
        int mode = 0;
        int frame_size = 0;  
  
        mode = frameHeader;
  
        /** 取编码方式的标志位 */
        mode &= 0x78; // 0111-1000  
        mode >>= 3;
  
        int TABLE_bitrates[] = {
    	    4750,
    	    5150,
    	    5900,
    	    6700,
    	    7400,
    	    7950,
    	    10200,
    	    12200
    	};
        bitrate = TABLE_bitrates[mode];  
      
        /** 计算amr音频数据帧的大小 */
        frame_size = myround( myround( (double)bitrate/AMR_FRAME_COUNT_PER_SECOND/8 ) + 0.5);
        
        return frame_size;
	}
    
    /**
     * Carries the first frame's header byte and size into every later ReadAMRFrame call.
     */
    private static class AmrFrameInfo{
    	public int stdFrameSize = 0;
    	public byte stdFrameHeader = 0;
    }
    /**
     * 传入AMR数据的输入流，抽取第一帧数据放入一个缓存
     * @param amr_file  amr输入流
     * @return  true-成功，false-失败
     */
    private static boolean ReadAMRFirstFrame(InputStream amr_file, byte[] amrFrame, AmrFrameInfo info){
    	
    	// Clearing first leaves any byte the reads below do not fill at zero.
    	for(int i=0; i<amrFrame.length; i++){
    		amrFrame[i] = 0;
    	}
    	try{
    	    // Reads the header byte, then only the rest of that frame, so that ReadAMRFrame
    	    // starts at the next frame's header whatever the mode.
    	    amr_file.read(amrFrame, 0, 1);
    	    info.stdFrameHeader = amrFrame[0];
    	    info.stdFrameSize = calcAMRFrameSize(info.stdFrameHeader);
    	    // An out-of-table mode makes calcAMRFrameSize throw; the catch below turns that into
    	    // false.
    	    amr_file.read(amrFrame, 1, info.stdFrameSize - 1);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		return false;
    	}

    	return true;
    }
    /**
     * 查询一帧AMR数据的输入流，成功填充缓存
     * @param amr_file    amr输入流
     * @param amrFrame    缓存
     * @param stdFrameSize   标准一帧大小
     * @param stdFrameHeader  标准头
     * @return true-成功，false-失败
     */
    private static boolean ReadAMRFrame(InputStream amr_file, byte[] amrFrame, int stdFrameSize, byte stdFrameHeader){
    	// Discards every byte until one equals stdFrameHeader, then reads stdFrameSize-1 more;
    	// returns false at end of stream or on any exception.
    	int frameHeader=0;
    	do{
    		try {
    			// Only end of stream gives -1; a 0xFF data byte reads as 255 and is skipped.
    			frameHeader = amr_file.read(); 
    			if( frameHeader == -1 ) {
    				return false;
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    			return false;
    		}
    	}while((byte)frameHeader!=stdFrameHeader);
        
        // A new array is zero-filled, so a short read leaves zeros in the unread tail.
        byte[] tmp_byte = new byte[stdFrameSize-1];
        try {
			amr_file.read(tmp_byte);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
        
        // amrFrame holds 32 bytes, the largest stdFrameSize, so index i+1 stays in bounds.
        amrFrame[0] = (byte)frameHeader;
        for(int i=0; i<tmp_byte.length; i++){
        	amrFrame[i+1] = tmp_byte[i];
        }
        return true;
    }
    /**
     * Decodes frame by frame into a WAV file. The header is written last, once the frame count is
     * known. Returns false if the file does not start with AMR_Header, if its first frame is not
     * one of the eight speech modes, or if any exception occurs; a failed conversion leaves no wav.
     */
    public static boolean Amr2Wav(final String amrPath,final String wavPath){

    	InputStream amr_stream = null;
    	RandomAccessFile wav_file = null;
    	long amr_state = 0;
    	try{
            amr_stream = new FileInputStream(amrPath);
	        
	        //判断是否是AMR文档
	        byte[] amr_header_buffer = new byte[6];
	        // -1 comes only from an empty file; a shorter file leaves zero bytes that then fail
	        // the equals check.
	        if(amr_stream.read(amr_header_buffer) == -1){
	        	amr_stream.close();
	        	return false;
	        }
	        String amr_header = new String(amr_header_buffer);
	        if( amr_header.equals(AMR_Header)){        	
	     
	            //删除wav文档后写入
	            new File(wavPath).delete();
	            wav_file = new RandomAccessFile (wavPath, "rw");
	            byte[] wav_empty_header = new byte[44];
	            // Reserves the header bytes so that PCM data starts at offset 44.
	            wav_file.write(wav_empty_header);
	
	     		int  frame_count = 0;
	     		// Kept in the outer variable so that the catch block can free the decoder if a
	     		// later step throws.
	     		amr_state = DecoderInit();
	     		//一次循环解一帧
	     		byte[] amrFrame = new byte[AMR_FRAME_SIZE];
	     		short[] pcmFrame = new short[PCM_FRAME_SIZE];
				AmrFrameInfo amr_info = new AmrFrameInfo();
				// Read separately because its header byte and size define how every later frame is
				// found and read.
				if(!ReadAMRFirstFrame(amr_stream, amrFrame, amr_info)){
					throw new IOException("AMR first frame is not a speech frame");
				}
	     		DecoderDecode(amr_state, amrFrame, pcmFrame);
	     		frame_count++;
	            

	            byte dest1[] = new byte[pcmFrame.length*2];
	            for (int i = 0; i < pcmFrame.length; i++) {
	                // Low byte first: a sample 0x1234 is written as 0x34 then 0x12, matching the
	                // 16-bit little-endian WAV format.
	                dest1[i * 2] = (byte) (pcmFrame[i]);
	                dest1[i * 2 + 1] = (byte) (pcmFrame[i] >> 8);
	            }
	            wav_file.write(dest1);

	     		while(true){
		     		//先清空amrFrame, pcmFrame
		     		for(int i=0; i<amrFrame.length; i++){
		     			amrFrame[i] = 0;
		     		}
		     		for(int i=0; i<pcmFrame.length; i++){
		     			pcmFrame[i] = 0;
		     		}
					// A false result, whether from end of stream or a read error, ends the loop
					// and keeps the frames already decoded.
					if(ReadAMRFrame(amr_stream, amrFrame, amr_info.stdFrameSize, amr_info.stdFrameHeader)){
						
			     		DecoderDecode(amr_state, amrFrame, pcmFrame);
			     		frame_count++;
			            

			            byte dest2[] = new byte[pcmFrame.length*2];
			            for (int i = 0; i < pcmFrame.length; i++) {
			                dest2[i * 2] = (byte) (pcmFrame[i]);
			                dest2[i * 2 + 1] = (byte) (pcmFrame[i] >> 8);
			            }
			            wav_file.write(dest2);
			            
					}
		     		else break;
	     		}
	     		
	     		DecoderExit(amr_state);
	     		// Zeroed right after exit so that the catch block cannot free the decoder a second
	     		// time.
	     		amr_state = 0;
	            amr_stream.close();
	            
	            wav_file.seek(0);
	            // frame_count includes the first frame; 50 frames give one second and DataLen
	            // 16000.
	            WriteWavHeader(wav_file, frame_count);
	            wav_file.close();	    
	            return true;
	        }else
	        	amr_stream.close();
    	}catch (Exception e) {
			e.printStackTrace();
			// closeQuietly tolerates the nulls left when the failure happened before a stream was
			// opened.
			closeQuietly(amr_stream, wav_file);
			if(amr_state != 0) DecoderExit(amr_state);
			// Deletes the output only when it was opened, so a failed conversion leaves no partial
			// wav.
			if(wav_file != null) new File(wavPath).delete();
		}

    	return false;
    }
    
}
