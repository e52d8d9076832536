/*
 * Wraps two shared Jackson ObjectMappers for JSON conversion, plus helpers for comma-separated
 * byte text and Java object serialization. Both mappers use the same date format and ignore
 * unknown properties when reading. omapNonNull also leaves null fields out when writing, and
 * toJsonString uses it by default. JSON failures are rethrown unchecked as RuntimeException.
 */
package kd.bos.toolkit.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class SerializationUtils {
	private static ObjectMapper omap;
	private static ObjectMapper omapNonNull;
	 private static final Log logger=LogFactory.getLog(SerializationUtils.class);
	  
	static {
		omap = new ObjectMapper();
		// The anonymous subclass chooses a pattern by input length: up to 10 characters parses as
		// yyyy-MM-dd, and anything longer as yyyy-MM-dd HH:mm:ss. Both mappers share this one
		// instance; their per-use clones still share shortSDF, so its use is synchronized.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
			private static final long serialVersionUID = 1L;

			private SimpleDateFormat shortSDF = new SimpleDateFormat("yyyy-MM-dd");

			@Override
			public Date parse(String source) throws ParseException {
				if (source == null) {
					return null;
				}
				if (source.length() <= 10) {
					synchronized (shortSDF) {
						return shortSDF.parse(source);
					}
				} else {
					return super.parse(source);
				}
			}
		};
		omap.setDateFormat(sdf);
		omap.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		omapNonNull = new ObjectMapper();
		omapNonNull.setDateFormat(sdf);
		omapNonNull.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		omapNonNull.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	@SuppressWarnings("unchecked")
	public static <T> T fromJsonString(String content, Class<?> valueType) {
		try {
			return (T) omap.readValue(content, valueType);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static List<? extends Object> fromJsonStringToList(String content,
			Class<?> itemType) {
		// Binding itemType into ArrayList<itemType> makes Jackson build elements of that class
		// instead of maps.
		JavaType valueType = omap.getTypeFactory().constructParametricType(
				ArrayList.class, itemType);
		try {
			return omap.readValue(content, valueType);
		} catch (JsonParseException e) {
			throw new RuntimeException(e);
		} catch (JsonMappingException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static String toJsonString(Object o) {
		// The default path drops null-valued fields from the output.
		return toJsonString(o, true);
	}

	public static String toJsonString(Object o,boolean inclusionNON_NULL) {
		ObjectMapper om;
		String result = null;
		if(inclusionNON_NULL){
			om = omapNonNull;
		}else{
			om = omap;
		}
		try {
			result = om.writeValueAsString(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	
    /**
     * Renders each byte as a signed decimal and joins them with commas, e.g. bytes 1, -2, 3 become
     * 1,-2,3. Null or empty input yields null.
     */
    public static String intArrayToString(byte[] array) {
    	if(array==null||array.length==0)
    		return null;
        StringBuilder sb = new StringBuilder(array.length*3);
        for (int i = 0; i < array.length; i++) {
            if (i != 0) sb.append(',');
            sb.append(array[i]);
        }
        return sb.toString();
    }

    public static byte[] stringToIntArray(String arrayString) {
        // Inverse of intArrayToString. Splitting with limit -1 keeps empty items, so a trailing
        // comma, like any value outside -128..127, makes Byte.parseByte throw
        // NumberFormatException.
        ArrayList<Byte> list = new ArrayList<Byte>(Math.max(arrayString.length()/3, 1));
        for (String item: arrayString.split("[,]", -1)) {
            list.add(Byte.parseByte(item));
        }
        byte[] rets = new byte[list.size()];
        for(int i=0;i<list.size();i++){
        	rets[i] = list.get(i);
        }
        return rets;
    }    
	   /** 
     * 序列化 对象转为 byte[]
     * @return bytes数组或者null
     */
	public static byte[] toByte(Object o) {
		ObjectOutputStream oos = null;
		ByteArrayOutputStream baos = null;
		byte[] bytes = null;

		// Any failure, such as writing a non-Serializable object, is only logged by its message
		// and leaves bytes null, so callers must check for null.
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(o);
			bytes = baos.toByteArray();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return bytes;
	}
	   /** 
     * 反序列化 byte[]转化为 对象
     * @param bytes
     * @return 对象，或者null
     * @throws IOException 
     * @throws ClassNotFoundException 
     */
    public static Object fromByte(byte[] bytes) throws IOException, ClassNotFoundException{ 
    	// Reads exactly one object; failures are not caught here and propagate as the declared
    	// exceptions.
    	ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
    	ObjectInputStream ois =new ObjectInputStream(bais);
    	return ois.readObject();
    }     
}
