/*
 * Checks how ServiceType splits SLP service-type strings into abstract, principal and concrete
 * type names and a naming authority, and how it compares two instances. Each test builds a
 * ServiceType from a literal and asserts its three flags and its name parts, so the expected
 * values spell out the parsing rules. A "service:" prefix makes the string a service URL, a third
 * colon-separated part makes it abstract, and a dotted suffix on the principal part names a
 * non-default naming authority.
 */
package com.gallatix.commons.slp;

import org.junit.Assert;
import org.junit.Test;

public class ServiceTypeTest
{
    @Test
    public void checkCtorNoService()
    throws Exception
    {
        // Without the leading "service:" nothing is parsed and every part comes back empty, yet
        // isNADefault is still true, so an empty authority counts as the default one.
        String     spec    = "jmx:rmi:";
        ServiceType type   = new ServiceType(spec);

        Assert.assertFalse(type.isAbstractType());
        Assert.assertTrue (type.isNADefault   ());
        Assert.assertFalse(type.isServiceURL  ());

        Assert.assertEquals("", type.getAbstractTypeName ());
        Assert.assertEquals("", type.getPrincipleTypeName());
        Assert.assertEquals("", type.getConcreteTypeName ());
        Assert.assertEquals("", type.getNamingAuthority  ());        
    }

    @Test
    public void checkCtorJmxService()
    throws Exception
    {
        String     spec    = "service:jmx:rmi";
        ServiceType type   = new ServiceType(spec);

        Assert.assertTrue(type.isAbstractType());
        Assert.assertTrue(type.isNADefault   ());
        Assert.assertTrue(type.isServiceURL  ());

        // The abstract name is the first two colon-separated parts rejoined, the principal name is
        // the second part, and the concrete name is the third part.
        Assert.assertEquals("service:jmx", type.getAbstractTypeName ());
        Assert.assertEquals("jmx",         type.getPrincipleTypeName());
        Assert.assertEquals("rmi",         type.getConcreteTypeName ());
        Assert.assertEquals("",            type.getNamingAuthority  ());        
    }

    @Test
    public void checkCtorService()
    throws Exception
    {
        String     spec    = "service:printing:ipp";
        ServiceType type   = new ServiceType(spec);

        Assert.assertTrue(type.isAbstractType());
        Assert.assertTrue(type.isNADefault   ());
        Assert.assertTrue(type.isServiceURL  ());

        Assert.assertEquals("service:printing", type.getAbstractTypeName ());
        Assert.assertEquals("printing",         type.getPrincipleTypeName());
        Assert.assertEquals("ipp",              type.getConcreteTypeName ());

        // With only two parts there is no concrete type, so the type is not abstract and both the
        // abstract and concrete names are empty strings rather than null.
        spec  = "service:ftp";
        type  = new ServiceType(spec);

        Assert.assertFalse(type.isAbstractType());
        Assert.assertTrue (type.isNADefault   ());
        Assert.assertTrue (type.isServiceURL  ());

        Assert.assertEquals("",    type.getAbstractTypeName ());
        Assert.assertEquals("ftp", type.getPrincipleTypeName());
        Assert.assertEquals("",    type.getConcreteTypeName ());
    }

    @Test
    public void checkCtorNamingAuth()
    throws Exception
    {
        // The principal name keeps its ".example" suffix, while the naming authority is only the
        // text after the dot, which makes isNADefault false.
        String     spec    = "service:printing.example:ipp";
        ServiceType type   = new ServiceType(spec);

        Assert.assertTrue (type.isAbstractType());
        Assert.assertFalse(type.isNADefault   ());
        Assert.assertTrue (type.isServiceURL  ());

        Assert.assertEquals("service:printing.example", type.getAbstractTypeName ());
        Assert.assertEquals("printing.example",         type.getPrincipleTypeName());
        Assert.assertEquals("ipp",                      type.getConcreteTypeName ());
        Assert.assertEquals("example",                  type.getNamingAuthority  ());

        // The naming authority is found even when no concrete part follows the principal name.
        spec  = "service:ftp.example";
        type  = new ServiceType(spec);

        Assert.assertFalse(type.isAbstractType());
        Assert.assertFalse(type.isNADefault   ());
        Assert.assertTrue (type.isServiceURL  ());

        Assert.assertEquals("",           type.getAbstractTypeName ());
        Assert.assertEquals("ftp.example",type.getPrincipleTypeName());
        Assert.assertEquals("",           type.getConcreteTypeName ());
        Assert.assertEquals("example",    type.getNamingAuthority  ());
    }

    @Test
    public void checkEqualsHashToString()
    throws Exception
    {
        String spec     = "service:printing:ipp";
        ServiceType type = new ServiceType(spec);
        ServiceType type2= new ServiceType(spec);

        // toString gives back the exact spec string passed to the constructor.
        Assert.assertEquals(                spec, type.toString());
        Assert.assertEquals(type.hashCode(), type2.hashCode());

        Assert.assertTrue (type.equals(type2));
        Assert.assertTrue (type.equals(type));
        Assert.assertTrue (type2.equals(type));
        Assert.assertFalse(type.equals(null));
        // A String holding the same text is not equal, so equals only matches other ServiceType
        // instances.
        Assert.assertFalse(type.equals(spec));

        // Both directions are checked so equals stays symmetric for types that differ.
        type2 = new ServiceType("service:tftp:");
        Assert.assertFalse(type.equals (type2));
        Assert.assertFalse(type2.equals(type));
    }
}
