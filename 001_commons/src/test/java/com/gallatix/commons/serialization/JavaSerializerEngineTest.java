/*
 * Round-trips SerializableObject through JavaObjectSerializerEngine, where serialize makes a byte
 * array and deserialize rebuilds the object from it. The failure tests expect any stream error on
 * either side to come out as SerializationException with a fixed message. Failures are forced by
 * flags on SerializableObject, whose custom writeObject and readObject throw IOException on
 * request, and by a file read from the test classes output directory.
 */
package com.gallatix.commons.serialization;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Assert;
import org.junit.Test;

public class JavaSerializerEngineTest {

	@Test
	public void checkInversability() throws Exception {
		final SerializableObject obj = new SerializableObject();
		obj.setInteger(666);
		obj.setString("Farewell cruel world");
		final NonSerializableObject nobj = new NonSerializableObject();
		nobj.setText("Hallo World");
		// nso is transient, so it is not written into the bytes. The objects still compare equal
		// because equals and hashCode ignore nso and readObject rebuilds it.
		obj.setNso(nobj);
		
		final JavaObjectSerializerEngine<SerializableObject> engine = new JavaObjectSerializerEngine<>();
		final byte[] rawBytes = engine.serialize(obj);
		
		final SerializableObject obj2 = engine.deserialize(rawBytes);
		
		Assert.assertEquals(obj, obj2);
		Assert.assertEquals(obj.hashCode(), obj2.hashCode());
		
		Assert.assertEquals("java_serializer", engine.getTag());
	}
	
	
	@Test
	public void checkReadUnknownObject() throws Exception {
		// The relative path resolves against the working directory, so the file must exist there
		// when the test runs.
		final byte[] rawBytes = FileUtils.readFileToByteArray(new File("target/test-classes/test.obj"));
		
		final JavaObjectSerializerEngine<SerializableObject> engine = new JavaObjectSerializerEngine<>();
		try { 
			engine.deserialize(rawBytes);
			Assert.fail("Read unlnown type");
		} catch (SerializationException e) {
			Assert.assertEquals("Error deserializing object", e.getMessage());
		}
	}
	
	
	@Test
	public void checkWriteFailure() throws Exception {
		final SerializableObject obj = new SerializableObject();
		// With failWrite set, writeObject throws before writing any fields, and the engine is
		// expected to report this as a serializing error.
		obj.setFailWrite(true);
		obj.setInteger(666);
		obj.setString("Farewell cruel world");
		final NonSerializableObject nobj = new NonSerializableObject();
		nobj.setText("Hallo World");
		obj.setNso(nobj);
		
		final JavaObjectSerializerEngine<SerializableObject> engine = new JavaObjectSerializerEngine<>();
		try {
			engine.serialize(obj);
			Assert.fail("Expecting write failure");
		} catch (SerializationException e) {
			Assert.assertEquals("Error serializing object", e.getMessage());
		}
	}
	
	
	@Test
	public void checkReadFailure() throws Exception {
		final SerializableObject obj = new SerializableObject();
		obj.setInteger(666);
		obj.setString("Farewell cruel world");
		final NonSerializableObject nobj = new NonSerializableObject();
		nobj.setText("Hallo World");
		obj.setNso(nobj);
		// failRead does not stop writing, so serialize still succeeds. The flag travels in the
		// bytes and makes readObject throw once the fields are restored.
		obj.setFailRead(true);
		
		final JavaObjectSerializerEngine<SerializableObject> engine = new JavaObjectSerializerEngine<>();
		final byte[] rawBytes = engine.serialize(obj);
		
		try {
			engine.deserialize(rawBytes);
			Assert.fail("Should have failed to deserialize");
		} catch (SerializationException e) {
			Assert.assertEquals("Error deserializing object", e.getMessage());
		}
	}

}
