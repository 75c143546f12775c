/*
 * Checks that the shared PropertiesLoader instance loads a file either from a filesystem path or,
 * with a "classpath:" prefix, from the classpath. Each kind of missing file is reported with its
 * own exception and message. It also checks copying an environment variable into a system
 * property.
 */
package com.gallatix.commons.properties;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;

public class PropertiesLoaderTest
{
  @Test
  public void testLoadingFromPath() throws Exception
  {
    // The path is relative to the working directory, where the build places test resources under
    // target/test-classes; the classpath test reads the same kfeed.properties.
    String testPath = "target/test-classes/kfeed.properties";

    Properties props = PropertiesLoader.getInstance().load( testPath );

    Assert.assertNotNull( props );

    Object val = props.getProperty( "diskBuffer.directory" );
    Assert.assertEquals( "work/recovery", val );
  }
  
  @Test
  public void testLoadingNoFile() throws Exception
  {
    try
    {
      String testPath = "target/thisexists.not";
      
      PropertiesLoader.getInstance().load( testPath );
      Assert.fail( "File does not exist" );
    }
    catch( IOException e )
    {
      // A missing plain path surfaces as an IOException whose message is the path followed by the
      // operating system's reason, compared as exact text.
      Assert.assertEquals( "target/thisexists.not (No such file or directory)", e.getMessage() );
    }

  }
  
  @Test
  public void testLoadingFromClasspath()
  throws Exception
  {
    String testPath = "classpath:kfeed.properties";

    Properties props = PropertiesLoader.getInstance().load( testPath );

    Assert.assertNotNull( props );
    
    Object val = props.getProperty( "diskBuffer.directory" );
    Assert.assertEquals( "work/recovery", val );
  }

  @Test
  public void testLoadingfailFromClasspath() throws Exception
  {
    try
    {
      String testPath = "classpath:thisexists.not";
      PropertiesLoader.getInstance().load( testPath );
      Assert.fail( "File does not exist" );
    }
    catch( FileNotFoundException e )
    {
      // A missing classpath resource raises FileNotFoundException, a subclass of IOException, with
      // a message that keeps the full prefixed path.
      Assert.assertEquals( "classpath:thisexists.not cannot be found", e.getMessage() );
    }
    
  }

  /**
   * System properties are shared across the whole JVM, so both keys are removed at the end to keep
   * them from leaking into other tests that run in the same process.
   */
  @Test
  public void checkSysFromEnv() throws Exception
  {
    // should not already be in system properties
    Assert.assertFalse( System.getProperties( ).containsKey( "test.env.path" ) );

    // this is set for a typical environment
    PropertiesLoader.getInstance( ).getSetSystemPropFromEnv( "test.env.path", "PATH" );
    // now it should be set
    Assert.assertTrue( System.getProperties( ).containsKey( "test.env.path" ) );
    // call again
    PropertiesLoader.getInstance( ).getSetSystemPropFromEnv( "test.env.path", "PATH" );
    // should still be set
    Assert.assertTrue( System.getProperties( ).containsKey( "test.env.path" ) );
    // reset
    System.getProperties( ).remove( "test.env.path" );

    // not set in the environment
    PropertiesLoader.getInstance( ).getSetSystemPropFromEnv( "test.env.what", "WHAT" );
    // should not have been set as not existing env var
    Assert.assertFalse( System.getProperties( ).containsKey( "test.env.what" ) );
    // cleanup, should be not present
    System.getProperties( ).remove( "test.env.what" );
  }
}
