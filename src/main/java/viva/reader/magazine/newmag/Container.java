/*
 * Parses one container inside a magazine file read through VMagReader. readHeader must run first:
 * it loads the 18-byte header, whose index length tells readIndexs how many bytes of index follow.
 * readIndexs then builds the Index list. Each Index gives an object's id, type and byte range
 * relative to the container's own offset, which the read methods use to copy the object's data
 * out. Objects marked OBJECT_IN_SHARE or OBJECT_IN_RESOURCE are stored in another container and
 * cannot be read here.
 */
package viva.reader.magazine.newmag;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import viva.reader.magazine.oldmag.VMagReader;
import viva.reader.util.BytesUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;

/**
 * 对象容器
 */
public class Container implements Serializable {
		private static final long serialVersionUID = 1L;
		private static final String TAG = Container.class.getSimpleName();
	    public static final int TYPE_VMAG = 1000;

		public static final int TYPE_CATALOG = 1001;
	    public static final int TYPE_PNG = 2000;
	    public static final int TYPE_ARTICLE = 1001;
	    public static final int TYPE_RESOURCE = 1004;
	    public static final int TYPE_SHARE = 1003;
	    public static final int TYPE_JPG = 2001;
		public static final int TYPE_META=2005;
		public static final String ID_META="meta.xml";
	    public static final int TYPE_HTML = 2006;
		public static final int TYPE_DRM=2010;
		public static final String ID_DRM="drm";
		public static final String ID_CATALOG="catalog";
		public static final String ID_SHARE="share";
		public static final String ID_RESOURCE="resource";
		public static final String ID_COVER="cover.jpg";
		public static final String ID_BCOVER="bcover.jpg";
		
		/**
		 * An index whose offset equals 1 or 2 does not point at data; it marks an object held in
		 * the share or resource container.
		 */
		public static final int OBJECT_IN_SHARE		 = 0x01;
		public static final int OBJECT_IN_RESOURCE	 = 0x02;
		public static final int TYPE_CSS=2011;
		public static final int TYPE_JS=2012;
	    /**
	     * 解析索引数据记录类
	     */
	    public class Index {
	        public String 			id ;
	        public int 				type ;
	        /**
	         * The offset counts from the container start mOffset, not from the start of the file;
	         * length is the object's byte count.
	         */
	        public int 				offset ;
	        public int 				length ;
	    }
	    
	    //头文件,开始--------------------------------------------------
	    /**
	     * 对象类型,用于区别数据包
	     */
	    protected short 			mType ;
	    /**
	     * 对象长度
	     */
	    protected int 			mSize ;
	    /**
	     * 对象校验信息
	     */
	    protected String 			mCrc ; 
	    
	    /**
	     * 对象索引信息长度
	     */
	    protected int 	        	mIndexsLen ;
	    //头文件,结束--------------------------------------------------
	    
	    //索引区开始-----------------------------------------------------
	    /**
	     * 对象数量
	     */
	    protected short 			mElementNO ;
	    /**
	     * 索引数据数组
	     */
	    protected ArrayList<Index> 	mIndexs ;
	    //索引区结束-----------------------------------------------------
	    
	    protected String mId;
		/**
		 * Absolute position of this container's header within the data read by mReader.
		 */
		protected int mOffset;
		
		private VMagReader mReader;
	    public Container(String id, int offset, VMagReader reader) {
			mId = id;
			mOffset = offset;
			mReader = reader;
		}
	    /**
	     * 读取对象的头文件信息
	     */
		public void readHeader() throws ParserException{
			// Header layout is 2-byte type, 4-byte size, 8 bytes of crc text and 4-byte index
			// length, read at offsets 0, 2, 6 and 14 for 18 bytes in total.
			byte[] hbuf = mReader.getBytes(mOffset, 18);
			if(hbuf==null){
				throw new ParserException("read header fail");
			}
				int off = 0 ;
		        mType = BytesUtil.getShort(hbuf, off);
		        off += 2 ;
		        
		        mSize = BytesUtil.getInt(hbuf, off);
		        off += 4 ;
		        
		        try {
		        	// The crc is kept as an 8-byte UTF-8 string, not a number.
		        	mCrc = new String(hbuf, off, 8, "utf-8");
		        	off += 8 ;
		        
		        	mIndexsLen = BytesUtil.getInt(hbuf, off);
		        } catch (UnsupportedEncodingException e) {
	    			throw new ParserException(e);
				}
		        Log.d(TAG,"容器头信息：\n\t type:"+mType+",size:"+mSize+",crc:"+mCrc+",indexLen:"+mIndexsLen);
		
		}
	    
		/**
		 * 读取对象的索引信息
		 */
		public void readIndexs() throws ParserException{
			// The index block starts right after the 18-byte header, so mIndexsLen must already be
			// set by readHeader.
			byte[] buf = mReader.getBytes(mOffset + 18, mIndexsLen);
			if(buf==null){
				throw new ParserException("read index fail");
			}
			int off = 0 ;
	        // After a 2-byte count, each entry holds a 4-byte id length, the id bytes, a 2-byte
	        // type, a 4-byte offset and a 4-byte length. That is 14 bytes plus the id, so an
	        // 8-byte id advances off by 22.
	        mElementNO = BytesUtil.getShort(buf, off);
	        off+=2;
	        Log.d(TAG,mId+"中对象个数："+mElementNO);
	        mIndexs = new ArrayList<Index>(mElementNO);
	        for( int i=0; i<mElementNO; i++){
	            Index index = new Index();
	            
	            int len = BytesUtil.getInt(buf, off);
	            off += 4 ;
	            try {
	            	index.id = new String(buf, off, len, "utf-8");
	            	off += len ;
	            	index.type = BytesUtil.getShort(buf, off);
					off += 2 ;
					index.offset = BytesUtil.getInt(buf, off);
					off += 4 ;
					index.length = BytesUtil.getInt(buf, off);
					off += 4 ;
					mIndexs.add(index);
	            } catch (UnsupportedEncodingException e) {
	    			throw new ParserException(e);
				}
	            Log.d(TAG,"索引id ="+index.id+",type ="+ index.type +",position ="+ index.offset +",size ="+ index.length );
	        }
		}
		
	    /**
	     * 读取对象数据（二进制数据）
	     * @param index 索引信息
	     * @return 对象数据
	     * @throws IOException 
	     */
		public byte[] readObjectInBytes(Index index )throws IOException,ParserException{
			// Sentinel offsets are rejected with ParserException because the bytes belong to
			// another container.
			if(index.offset==OBJECT_IN_SHARE || index.offset==OBJECT_IN_RESOURCE ){
				throw new ParserException("数据不在当前容器中，数据在share或resource容器中");
			}
			return mReader.getBytes(mOffset + index.offset, index.length);
		}
		
	    /**
	     * 读取对象数据并存到文件
	     * @param index 索引信息
	     * @param file 存储文件
	     * @return 是否读取并保存成功
	     * @throws IOException
	     * @throws ParserException 
	     */
		public	boolean readObjectInFile(Index index, File file)throws IOException,ParserException{
			boolean res = false;
			if(index.offset==OBJECT_IN_SHARE || index.offset==OBJECT_IN_RESOURCE ){
				throw new ParserException("数据不在当前容器中，数据在share或resource容器中");
			}
			byte[] buffer = mReader.getBytes(mOffset + index.offset, index.length);
	      
	        // If the reader returns null, the method returns false and writes no file.
	        if( buffer != null ){
	        	FileUtil.saveFile(file, buffer, 0,buffer.length);
	        	res = true ;
	        }  
			return res;
		}
		
		/**
		 * Writes each local object to a file named by its id under folder f. Returns at once if
		 * readIndexs has not run, and skips objects held in share or resource.
		 */
		public void readAllObjectInFile(File f) throws IOException,ParserException{
			if( mIndexs == null ){
				return ;
			}
			
			for( Index index : mIndexs ){
				if( index.offset == OBJECT_IN_SHARE 
	    				|| index.offset == OBJECT_IN_RESOURCE){
	    			continue ;
	    		}
				File target = new File(f.getAbsolutePath() + File.separator + index.id);
				// Ids come from the file's data. An id such as ../x that resolves outside f stops
				// the loop with ParserException, and files written earlier in the loop stay on
				// disk.
				if (!isInsideFolder(f, target)) {
					throw new ParserException("invalid object id: " + index.id);
				}
				readObjectInFile(index, target);
			}
		}
		
		private static boolean isInsideFolder(File folder, File target) throws IOException {
			String base = folder.getCanonicalPath();
			// The trailing separator makes the prefix test match whole directory names: with base
			// /a/b, the target /a/bc/x does not start with /a/b/ and is rejected.
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return target.getCanonicalPath().startsWith(base);
		}
		
		public short getType() {
			return mType;
		}
		public int getSize() {
			return mSize;
		}
		public String getCrc() {
			return mCrc;
		}
		public void setIndexs(ArrayList<Index> mIndexs) {
			this.mIndexs = mIndexs;
		}
		public String getId() {
			return mId;
		}
		public void setId(String mId){
			this.mId=mId;
		}
		public ArrayList<Index> getIndexs() {
			return mIndexs;
		}
}
