package com.gallatix.commons.slp;

/**
 * An SLP service type (RFC 2609), e.g. "service:printing.example:ipp": principle type
 * "printing.example" with naming authority "example", concrete type "ipp". A type with a
 * concrete part is abstract.
 */
public class ServiceType
{
    private static final String SERVICE = "service:";

    private final String spec;
    private boolean serviceURL;
    private String principleTypeName = "";
    private String concreteTypeName = "";
    private String namingAuthority = "";

    /**
     * @param spec the service type string
     */
    public ServiceType(String spec)
    {
        this.spec = spec;
        if (spec.startsWith(SERVICE))
        {
            serviceURL = true;
            String rest = spec.substring(SERVICE.length());
            int colon = rest.indexOf(':');
            principleTypeName = colon < 0 ? rest : rest.substring(0, colon);
            concreteTypeName = colon < 0 ? "" : rest.substring(colon + 1);
            int dot = principleTypeName.indexOf('.');
            namingAuthority = dot < 0 ? "" : principleTypeName.substring(dot + 1);
        }
    }

    public boolean isServiceURL()
    {
        return serviceURL;
    }

    public boolean isAbstractType()
    {
        return concreteTypeName.length() > 0;
    }

    /**
     * @return true for the IANA naming authority
     */
    public boolean isNADefault()
    {
        return namingAuthority.length() == 0;
    }

    /**
     * @return "service:" and the principle type of an abstract type, else ""
     */
    public String getAbstractTypeName()
    {
        return isAbstractType() ? SERVICE + principleTypeName : "";
    }

    public String getPrincipleTypeName()
    {
        return principleTypeName;
    }

    public String getConcreteTypeName()
    {
        return concreteTypeName;
    }

    public String getNamingAuthority()
    {
        return namingAuthority;
    }

    /**
     * The type without a trailing colon and in lower case, as types compare.
     */
    private String key()
    {
        String k = spec.endsWith(":") ? spec.substring(0, spec.length() - 1) : spec;
        return k.toLowerCase();
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof ServiceType && key().equals(((ServiceType) obj).key());
    }

    @Override
    public int hashCode()
    {
        return key().hashCode();
    }

    @Override
    public String toString()
    {
        return spec;
    }
}
