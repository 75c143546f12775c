package com.gallatix.commons.alerts;

import com.gallatix.commons.Constants;
import com.gallatix.commons.date.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.VariableBinding;

/**
 * Helper class to construct PDUs for SNMP traps in V1 and V2 formats.
 *
 */
public class TrapPduHelper {

	/**
	 * IP address variable reused for every trap
	 */
	private IpAddress address = new IpAddress(Constants.localHostAddr);

	/**
	 * Date formatter for the traps
	 */
	private SimpleDateFormat formatter;

	/**
	 * Default constructor. Creates a TrapPduHelper with the ISO_8601_MS_DISPLAY_TZ formatter.
	 */
	public TrapPduHelper() {
		this(DateUtils.ISO_8601_MS_DISPLAY_TZ);
	}

	/**
	 * Instantiates a new TrapPduHelper with the specified date format.
	 *
	 * @param dateFormat
	 */
	public TrapPduHelper(String dateFormat) {
		// Locale.ENGLISH keeps month and day names fixed whatever the JVM default locale is.
		// SimpleDateFormat is not thread-safe, so one helper must not format from several threads
		// at once.
		formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
	}

	/**
	 * Constructs a String variable for the given oid and value.
	 *
	 * @param oid
	 * @param value
	 */
	public VariableBinding createSnmpStrVar(String oid, String value) {
		return new VariableBinding(new OID(oid), new OctetString(value));
	}

	/**
	 * Constructs a long variable for the given oid and value.
	 *
	 * @param oid
	 * @param value
	 */
	public VariableBinding createSnmpLongVar(String oid, long value) {
		// The value must fit the unsigned 32-bit range, 0 to 4294967295.
		return new VariableBinding(new OID(oid), new UnsignedInteger32(value));
	}

	/**
	 * Constructs a String variable for the given oid and the current date and time.
	 * <p/>
	 *
	 * @param oid
	 */
	public VariableBinding createDateTimeVar(String oid) {
		String dateTime = formatter.format(new Date());
		return createSnmpStrVar(oid, dateTime);
	}

	/**
	 * Constructs a PDUv1 for the given parameters.
	 * <p/>
	 *
	 * @param genericTrap
	 *            must be between 0 and 6
	 * @param specificTrap
	 * @param enterpriseOid
	 * @param timeTicks
	 *
	 */
	public PDUv1 createTrapV1(int genericTrap, int specificTrap, String enterpriseOid, long timeTicks) {
		// Codes 0 to 6 are the standard SNMPv1 generic traps; 6 is enterpriseSpecific, the case
		// where specificTrap carries meaning.
		if (genericTrap < 0 || genericTrap > 6) {
			throw new IllegalArgumentException("The genericTrap must be >= 0 and <= 6");
		}

		PDUv1 pdu = new PDUv1();
		pdu.setType(PDU.V1TRAP);
		// The same local-host address, created once with the helper, is used as the agent for
		// every trap.
		pdu.setAgentAddress(address);
		pdu.setEnterprise(new OID(enterpriseOid));
		pdu.setGenericTrap(genericTrap);
		pdu.setSpecificTrap(specificTrap);
		// timeTicks is stored as given, with no unit conversion.
		pdu.setTimestamp(timeTicks);
		return pdu;
	}

	/**
	 * Constructs a PDU for the given parameters.
	 * <p/>
	 *
	 * @param trapOid
	 * @param timeTicks
	 *
	 */
	public PDU createTrapV2(String trapOid, long timeTicks) {
		PDU pdu = new PDU();
		pdu.setType(PDU.TRAP);
		// An SNMPv2 trap must start with sysUpTime followed by snmpTrapOID, so callers add their
		// own bindings after these two.
		pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(timeTicks)));
		pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(trapOid)));
		return pdu;
	}
}
