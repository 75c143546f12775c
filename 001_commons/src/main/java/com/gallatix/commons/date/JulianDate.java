package com.gallatix.commons.date;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * This class represents a Julian Day.  Julian Day starts at 0 on January 1, 4713 B.C.
 * 
 *
 */
public class JulianDate {
	
	// Used to get to a number of days given a month in a year.
	// @formatter:off
	private static final int DAYS_TO_MONTHS[][] = {
		{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365},
		{0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335, 366}
		};
	
	/**
	 * Cumulative days at the start of each year of a 4-year cycle. Row 1 has a leap first year of
	 * 366 days. Row 0 has a first year of 365 days, for non-leap century years.
	 */
	private static final int DAYS_IN_4_YEARS[][] = {
		{0, 365, 730, 1095, 1460},
		{0, 366, 731, 1096, 1461}
		};
	// @formatter:on
	
	
	private static final int REFORM_MONTH = 9;
	private static final int REFORM_DAY = 2;
	private static final int REFORM_YEAR = 1752;
	private static final int REFORM_JULIAN_DAY = 2361221;
	private static final int REFORM_DAYS = 11;
	private static final int JULIAN_REF_YEAR = -4713;
	/**
	 * Day numbers on the uncorrected scale, where every fourth year is leap. They are the origins
	 * for the century and 400-year corrections in getYMD.
	 */
	private static final int DAY_NUM_16010101 = 2305824;
	private static final int DAY_NUM_17010101 = 2342349;

	
	private int yearNum;
	private int monthNum;
	private int dayNum;
	private int julianDay;
	
	
	/**
	 * Given a year and month, computes the # of days in the given month for that year.
	 * 
	 * @param aYear Year
	 * @param aMonth Month
	 * @return # days in month.
	 */
	public static int getDaysInMonth(int aYear, int aMonth) {
		int result;
		int isleap = 0;
		
		if (isLeapYear(aYear)) {
			++isleap;
		}
		
		// aMonth must be 1 to 12. The difference of two cumulative counts gives the month length,
		// e.g. 60 - 31 = 29 for a leap February.
		result = DAYS_TO_MONTHS[isleap][aMonth] - DAYS_TO_MONTHS[isleap][aMonth - 1];
		
		/*
		 * September 1752 lost 11 days in the switch to the Gregorian calendar.
		 */
		if ((aYear == REFORM_YEAR) && (aMonth == REFORM_MONTH)) {
			// Example: gives 19 for September 1752.
			result -= REFORM_DAYS;
		}

		return result;
	}
	
	
	/**
	 * How many days in the year
	 * 
	 * @param aYear Year
	 * @return # of days
	 */
	public static int getDaysInYear(int aYear) {
		int result = 365;
		
		if (isLeapYear(aYear)) {
			++result;
		}
		
		/*
		 * 1752 lost 11 days in the switch to the Gregorian calendar.
		 */
		if (aYear == REFORM_YEAR) {
			result -= REFORM_DAYS;
		}

		return result;
	}
	
	
	public static JulianDate today() {
		return new JulianDate();
	}
	
	
	/**
	 * Rules for a leap year:
	 * - prior to 1752, if the year is divisible by 4, then is leap.
	 * - from 1752 on, a year divisible by 4 is leap, unless it is divisible by 100 but not by 400.
	 * 
	 * @param aYear The year
	 * @return true if a leap year, false otherwise.
	 */
	public static boolean isLeapYear(int aYear) {
		/*
		 * There is no year 0, so years before 1 are shifted by one to get the astronomical
		 * year number before applying the rules.
		 */
		boolean result = false;
		// Example: -1 is tested as 0 and is leap. 1700 is leap because it precedes 1752; 1800 is
		// not.
		int modyear = aYear;
		
		if (aYear < 0) {
			++modyear;
		}
		
		if ((modyear % 4) == 0) {
			if ((aYear < REFORM_YEAR) || ((modyear % 100 != 0) || (modyear % 400 == 0))) {
				result = true;
			}
		}
		return result;
	}


	/**
	 * Just make sure that the values are reasonable. The checks we do:
	 *   -no use of years prior to -4713.
	 *   -no use of year 0.
	 *   -year/day have to make a valid date. So, for example only 365 days in 
	 *    a normal year, 366 in a leap. A leap year is any year divisible by 4 prior to 1752,
	 *    from 1752 on if it is divisible by 4, but not if it is divisible by 100 but not 
	 *    400.
	 * 
	 * @param aYear The year number
	 * @param aDay The day-of-year
	 * @return true if they make a valid year/day couple of numbers, false otherwise.
	 */
	public static boolean isValid(int aYear, int aDay) {
		return (aYear != 0) && (aYear >= JULIAN_REF_YEAR) && (aDay <= getDaysInYear(aYear)) && (aDay > 0);
	}
	
	/**
	 * Just make sure that the values are reasonable. The checks we do:
	 *   -no use of years prior to -4713.
	 *   -no use of year 0.
	 *   -the only valid month values are 1 through 12.
	 *   -day of the month between 1 and # days in month. This is normal, except for the exception
	 *    of September of 1752, when September 3-13 were "dropped" when Western Europe switched to
	 *    the Gregorian Calendar.
	 * 
	 * @param aYear The year number
	 * @param aMonth The month
	 * @param aDay The day-of-month
	 * @return true if they make a valid year/month/day set of numbers, false otherwise.
	 */
	public static boolean isValid(int aYear, int aMonth, int aDay) {
		//@formatter:off
		boolean result = (aYear != 0) && (aYear >= JULIAN_REF_YEAR) 
						 && (aMonth >= 1) && (aMonth <= 12) &&
						 (aDay > 0);
		//@formatter:on
		
		if (result) {
			if ((aYear == REFORM_YEAR) && (aMonth == REFORM_MONTH)) {
				//@formatter:off
				result = (aDay <= REFORM_DAY) 
						 || ((aDay > REFORM_DAY + REFORM_DAYS)
							 && (aDay <= getDaysInMonth(aYear, aMonth) + REFORM_DAYS)); 
				//@formatter:on
			} else {
				result = (aDay <= getDaysInMonth(aYear, aMonth));
			}
		}
		
		return result;
	}
	
	/**
	 * Converts a Julian Date from Year/Month/Day to an integral Julian Date representation
	 * 
	 * @param aYear Year
	 * @param aMonth Month
	 * @param aDay Day of Month
	 * @return Julian day
	 */
	public static int toJulian(int aYear, int aMonth, int aDay) {
		if (isValid(aYear, aMonth, aDay)) {
			int julian;
			// Years since -4713. Positive years lose one more because there is no year 0, so year
			// 1 gives 4713 and year -1 gives 4712.
			int tyear = aYear - JULIAN_REF_YEAR;
			
			if (aYear > 0) {
				--tyear;
			}
			
			if (tyear != 0) {
				// Counts the days before year tyear, where every fourth year from -4713 on is
				// leap. (tyear + 3) >>> 2 counts the leap years among years 0..tyear-1. Example:
				// tyear 1 gives 365 + 1 = 366, since -4713 itself is leap.
				julian = tyear * 365 + ((tyear + 3) >>> 2);
			} else {
				julian = 0;
			}
			
			int isleap = 0;
			// A tyear divisible by 4 marks the leap year of each cycle, counted from -4713.
			if ((tyear & 3) == 0) {
				isleap = 1;
			}
			/*
			 * After 1752 a year divisible by 100 but not by 400 is not a leap year, even
			 * though it is divisible by 4.
			 */
			if ((aYear > REFORM_YEAR) && ((aYear % 100) == 0) && ((aYear % 400) != 0)) {
				isleap = 0;
			}
			
			julian += DAYS_TO_MONTHS[isleap][aMonth - 1] + ((aDay - 1));
			
			/*
			 * Adjust Days due to the reform of the calendar to the Gregorian system.
			 */
			if (julian > REFORM_JULIAN_DAY) {
				// Uses the previous year so that a dropped century leap day is subtracted only
				// once that century year is over. Within the year itself, the non-leap table row
				// applies. Example: 2000-01-01 starts as 2451558, then +0 (399 / 400), -2 (299 /
				// 100) and -11 give 2451545.
				tyear = aYear - 1;
				//@formatter:off
				julian += 
					((tyear - 1600) / 400)
					-
					((tyear - 1700) / 100);
				//@formatter:on
				julian -= REFORM_DAYS;
			}
			
			return julian;
		} else {
			throw new IllegalArgumentException(aYear + ", " + aMonth + ", " + aDay
				+ " makes an invalid date.");
		}
	}


	/**
	 * Will create a date based on today's date.
	 * 
	 */
	public JulianDate() {
		this(new Date());
	}
	
	
	/**
	 * Will create a date given to same number of days that have passed since January 1, 4713 B.C.
	 * 
	 * @param julianDayNumber Julian Day number.
	 * @throws IllegalArgumentException The day number is negative.
	 */
	public JulianDate(int julianDayNumber) throws IllegalArgumentException {
		if (julianDayNumber < 0) {
			throw new IllegalArgumentException(
				"Cannot have a negative value for a Julian date.");
		} else {
			julianDay = julianDayNumber;
			getYMD();
		}
	}
	
	
	/**
	 * Will create a date based on a normal Java date.
	 * @param javaDate Java date to convert.
	 */
	public JulianDate(Date javaDate) {
		// Year, month and day are read in the default time zone.
		GregorianCalendar date = new GregorianCalendar();
		date.setTimeInMillis(javaDate.getTime());
		
		yearNum = date.get(Calendar.YEAR);
		monthNum = date.get(Calendar.MONTH) + 1;
		dayNum = date.get(Calendar.DAY_OF_MONTH);
		julianDay = toJulian(yearNum, monthNum, dayNum);
	}
	
	/**
	 * Creates a date based on year and day of year.
	 * 
	 * @param aYear Year
	 * @param aDay Day of Year
	 * @throws IllegalArgumentException Thrown when the year and day don't make a valid date.
	 */
	public JulianDate(int aYear, int aDay) throws IllegalArgumentException {
		if (isValid(aYear, aDay)) {
			boolean endloop = false;
			
			int tmonth = 1;
			int tday = aDay;
			int tyear = aYear;
			
			// Ends within the year, because isValid caps aDay at getDaysInYear, which already
			// leaves out the 11 dropped days (355 for 1752).
			while (!endloop) {
				int maxDay = getDaysInMonth(tyear, tmonth);
				if (tday > maxDay) {
					++tmonth;
					tday -= maxDay;
				} else {
					endloop = true;
				}
			}
			
			// The month loop counts September 1752 as 19 days, so a day past the 2nd is moved over
			// the 11 dropped days. Example: day 247 of 1752 is September 3 in the loop and is
			// stored as September 14.
			if (  (tyear == REFORM_YEAR) 
				&&(tmonth == REFORM_MONTH) 
				&&(tday > REFORM_DAY)) {
				tday += REFORM_DAYS;
			}
			
			yearNum = tyear;
			monthNum = tmonth;
			dayNum = tday;
			julianDay = toJulian(yearNum, monthNum, dayNum);
		} else {
			throw new IllegalArgumentException(aYear + ", " + aDay
				+ " makes an invalid date.");
		}
	}
	
	
	/**
	 * This constructor takes the year, month and day of the month values and uses them to construct
	 * a date.
	 * 
	 * @param aYear Year, or the year component of the date
	 * @param aMonth Month 1 through 12
	 * @param aDay Day of month
	 * @throws IllegalArgumentException Thrown when one or more of the arguments are invalid.
	 */
	public JulianDate(int aYear, int aMonth, int aDay) throws IllegalArgumentException {
		if (isValid(aYear, aMonth, aDay)) {
			yearNum = aYear;
			monthNum = aMonth;
			dayNum = aDay;
			julianDay = toJulian(aYear, aMonth, aDay);
		} else {
			throw new IllegalArgumentException(aYear + ", " + aMonth + ", " + aDay
				+ " makes an invalid date.");
		}
	}


	/**
	 * Will create a new JulianDate by copying an old one.
	 * 
	 * @param aDate JulianDate to copy.
	 */
	public JulianDate(JulianDate aDate) {
		yearNum = aDate.yearNum;
		monthNum = aDate.monthNum;
		dayNum = aDate.dayNum;
		julianDay = aDate.julianDay;
	}
	

	/**
	 * Given a date String in the given format and the separator between its fields, creates a
	 * JulianDate. If the separator character is a '-' (a dash), then a little more "trickery"
	 * must be done to allow a negative year. We do this by
	 *    1. If the first character is a '-', this is a negative year: replace the separators in
	 *       the rest of the string with a '.' and prepend a &quot;-&quot;.
	 *    2. Otherwise replace all matching separators with a '.', then replace all '..' with
	 *       '.-' (double separators).
	 *    3. use StringUtils.split to split on '.'s.
	 * 
	 * @param date Date string
	 * @param format Order of the year, month and day fields in the string.
	 * @param separator Separator character
	 * @throws IllegalArgumentException Thrown if the string can't be split into the right # of
	 *           fields, the fields are not numbers, or they don't make a valid date.
	 */
	public JulianDate(String date, StringFormat format, char separator) 
			throws IllegalArgumentException {
		String parts[];
		
		// Example: "-44-03-15" becomes "-44.03.15". "15-03--44" becomes "15.03..44", then
		// "15.03.-44". Either way, a negative year keeps its sign.
		if ('-' == separator) {
			String normalized;
			
			// The first character is read before any length check, so date must be non-null and
			// non-empty.
			if ('-' == date.toCharArray()[0]) {
				normalized = date.substring(1);
				normalized = normalized.replace(separator, '.');
				normalized = "-" + normalized;
			} else {
				normalized = date.replace(separator, '.');
				normalized = normalized.replace("..", ".-");
			}
			
			parts = StringUtils.split(normalized, '.');
		} else {
			// StringUtils.split drops empty tokens between adjacent separators, so "2020//05/01"
			// split on '/' still yields three parts.
			parts = StringUtils.split(date, separator);
		}
		
		// A wrong field count, non-numeric fields and an invalid date all surface as
		// IllegalArgumentException.
		if (parts.length != 3) {
			throw new IllegalArgumentException(date + " is an invalid date string.");
		} else {
			try {
				if (format == StringFormat.ISO_FMT) {
					yearNum = Integer.valueOf(parts[0]);
					monthNum = Integer.valueOf(parts[1]);
					dayNum = Integer.valueOf(parts[2]);
				} 
				else if (format == StringFormat.EU_FMT) {
					yearNum = Integer.valueOf(parts[2]);
					monthNum = Integer.valueOf(parts[1]);
					dayNum = Integer.valueOf(parts[0]);
				} 
				else { // US_FMT
					yearNum = Integer.valueOf(parts[2]);
					monthNum = Integer.valueOf(parts[0]);
					dayNum = Integer.valueOf(parts[1]);
				}
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Invalid date format " + date);
			}
			if (!isValid(yearNum, monthNum, dayNum)) {
				throw new IllegalArgumentException(date + " is an invalid date string.");
			} else {
				julianDay = toJulian(yearNum, monthNum, dayNum);
			}
		}
	}

	/**
	 * Adds the number of days given as an argument, to this date.
	 * 
	 * @param numDays Number of days to add to JulianDate.
	 */
	public void add(int numDays) {
		julianDay += numDays;
		getYMD();
	}
	
	
	/**
	 * Adds the number of days given as an argument, to this date. Does NOT modify this date,
	 * instead, a new date is returned.
	 * 
	 * @param numDays Number of days to add to JulianDate.
	 * @return A new JulianDate instance.
	 */
	public JulianDate addTo(int numDays) {
		// Modify a copy of this date's Julian day.
		int jul = julianDay; 
		jul += numDays;
		// Goes through the int constructor, so a negative result throws IllegalArgumentException.
		return new JulianDate(jul);
	}
	
	
	/**
	 * Returns whether or not the calling date is after the argument date.
	 * @param aDate Julian Date to compare to.
	 */
	public boolean isAfter(JulianDate aDate) {
		return julianDay > aDate.getJulianDay();
	}
	
	
	/**
	 * Returns whether or not the calling date is before the argument date.
	 * @param aDate Julian Date to compare to.
	 */
	public boolean isBefore(JulianDate aDate) {
		return julianDay < aDate.getJulianDay();
	}
	
	/**
	 * Returns the day name of this date, using the local Locale
	 * 
	 * @param shortForm True to have the short form of the day name. false for long form.
	 * @return Either the short or long form of the day name.
	 */
	public String getDayName(boolean shortForm) {
		return getDayName(shortForm, Locale.getDefault());
	}
	
	
	/**
	 * Returns the day name of this date
	 * 
	 * @param shortForm True to have the short form of the day name. false for long form.
	 * @param locale The locale to generate the day in.
	 * @return Either the short or long form of the day name.
	 */
	/*
	 * getDayOfWeek() numbers the days Monday (1) to Sunday (7), while DateFormatSymbols
	 * numbers them Sunday (1) to Saturday (7), so the number is shifted by one.
	 */
	public String getDayName(boolean shortForm, Locale locale) {
		int dow = getDayOfWeek();
		
		if (dow == 7) {
			dow = 1; // Calendar wants 1-7, with Sunday being first.
		} else {
			++dow;
		}
		
		DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(locale);
		
		if (shortForm) {
			return dateFormatSymbols.getShortWeekdays()[dow];
		} else {
			return dateFormatSymbols.getWeekdays()[dow];
		}
	}
	
	
	/**
	 * Returns the day of the month (1-31)
	 * 
	 * @return A number representing the day of the month (1-31)
	 */
	public int getDayOfMonth() {
		return dayNum;
	}
	
	
	/**
	 * Returns the day of the week (1-7)
	 * 
	 * @return A number representing the day of the week (1-7)
	 */
	public int getDayOfWeek() {
		/*
		 * Julian day 0 is a Monday, so this gives Monday as 1 through Sunday as 7.
		 */
		return (julianDay % 7) + 1; 
	}
	
	
	/**
	 * Returns the day of the year
	 * 
	 * @return day of year (1-366).
	 */
	public int getDayOfYear() {
		int isleap = 0;
		int result;
		
		if (isLeapYear(yearNum)) {
			isleap = 1;
		}
		
		// Dates after the reform skip the dropped days: 1752-09-14 gives 244 + 14 - 11 = 247.
		result = DAYS_TO_MONTHS[isleap][monthNum - 1] + dayNum;
		if ((yearNum == REFORM_YEAR) && ((monthNum > REFORM_MONTH)
			|| ((monthNum == REFORM_MONTH) && (dayNum > REFORM_DAY)))) {
			result -= REFORM_DAYS;
		}
		
		return result;
	}
	
	
	/**
	 * Returns the year of this JulianDate.
	 * 
	 * @return JulianDate year.
	 */
	public int getYear() {
		return yearNum;
	}
	
	
	/**
	 * Returns the raw Julian day (number of days since January 1, 4713 B.C.)
	 * @return The Julian day number.
	 */
	public int getJulianDay() {
		return julianDay;
	}


	/**
	 * Get the month name of this date, using the local Locale.
	 * 
	 * @param shortForm True when you want the short version of the month name, false for the long
	 *          form.
	 * @return Either the short or long form of the month name.
	 */
	public String getMonthName(boolean shortForm) {
		return getMonthName(shortForm, Locale.getDefault());
	}
	
	
	/**
	 * Get the month name of this date.
	 * 
	 * @param shortForm True when you want the short version of the month name, false for the long
	 *          form.
	 * @param locale Locale to use
	 * @return Either the short or long form of the month name.
	 */
	public String getMonthName(boolean shortForm, Locale locale) {
		int moy = getMonthOfYear() - 1; // Zero-based, as the calendar class uses, results in
																		// January as first month
		DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(locale);
		
		if (shortForm) {
			return dateFormatSymbols.getShortMonths()[moy];
		} else {
			return dateFormatSymbols.getMonths()[moy];
		}
	}
	
	
	/**
	 * Returns the month of the year (1-12)
	 * 
	 * @return A number representing the month of the year.
	 */
	public int getMonthOfYear() {
		return monthNum;
	}
	
	
	/**
	 * Subtracts the number of days from this Julian Date.
	 * 
	 * @param numDays Number of days.
	 */
	public void subtract(int numDays) {
		if ((julianDay - numDays) < 0) {
			throw new IllegalArgumentException("Cannot get a date earlier than 4713 B.C.");
		} else {
			julianDay -= numDays;
			getYMD();
		}
	}
	
	
	/**
	 * Subtracts the number of days from this Julian Date. Does NOT modify this date,
	 * instead, a new date is returned.
	 * @param numDays Number of days.
	 * @return A new JulianDate instance.
	 */
	public JulianDate subtractFrom(int numDays) {
		// Modify a copy of this date's Julian day.
		int jul = julianDay; 
		if ((jul - numDays) < 0) {
			throw new IllegalArgumentException("Cannot get a date earlier than 4713 B.C.");
		} else {
			jul -= numDays;
			return new JulianDate(jul);
		}
	}


	/**
	 * Returns the date in the formatted string given.
	 * 
	 * @param format format type. YearMonthDay, DayMonthYear, MonthDayYear
	 * @param separator Character to separate the day/month/year elements of the formatted string.
	 * @return A formatted string of the date given the format type & separator.
	 */
	public String toString(StringFormat format, char separator) {
		//@formatter:off
		StringBuffer sb = 
			new StringBuffer();
		//@formatter:on

		switch (format) {
		case ISO_FMT:
			sb.append(yearNum);
			sb.append(separator);
			if (monthNum < 10) {
				sb.append('0'); // Month value less than 10 need a leading '0'
			}
			sb.append(monthNum);
			sb.append(separator);
			if (dayNum < 10) {
				sb.append('0'); // Day value less than 10 need a leading '0'
			}
			sb.append(dayNum);
			break;
		case EU_FMT:
			if (dayNum < 10) {
				sb.append('0'); // Day value less than 10 need a leading '0'
			}
			sb.append(dayNum);
			sb.append(separator);
			if (monthNum < 10) {
				sb.append('0');
			}
			sb.append(monthNum);
			sb.append(separator);
			sb.append(yearNum);
			break;
		case US_FMT: // True USA format: MM/DD/YYYY
			if (monthNum < 10) {
				sb.append('0'); // Month value less than 10 need a leading '0'
			}
			sb.append(monthNum);
			sb.append(separator);
			if (dayNum < 10) {
				sb.append('0'); // Day value less than 10 need a leading '0'
			}
			sb.append(dayNum);
			sb.append(separator);
			sb.append(yearNum);
			break;
		default:
			break;
		}

		// The year is not padded and a negative year keeps its sign. So ISO format with '-' gives
		// "-44-03-15", which the String constructor reads back.
		return sb.toString().trim();
	}
	
	
	/**
	 * Returns the week of the year
	 * 
	 * @return A number representing the week of the year.
	 */
	public int getWeekOfYear() {
		/*
		 * Estimate: the day of the year divided by 7, rounded up, plus one more week when this
		 * date falls earlier in the week than the first day of the year did.
		 */
		JulianDate date = new JulianDate(yearNum, 1, 1);
		int firstDay = date.getDayOfWeek();
		int thisDay = getDayOfWeek();
		int yearDay = getDayOfYear();
		
		// January 1 always gives week 1: yearDay 1 rounds up to 1, and thisDay equals firstDay.
		int weeks = yearDay / 7;
		
		if ((yearDay % 7) > 0) {
			++weeks;
		}
		
		if (thisDay < firstDay) {
			++weeks;
		}
		
		return weeks;
	}


	@Override
	public String toString() {
		return toString(StringFormat.ISO_FMT, '-');
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Equality and hash use only julianDay. Instances with the same day number are equal
		// whatever their year, month and day fields hold.
		result = prime * result + julianDay;
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof JulianDate))
			return false;
		JulianDate other = (JulianDate) obj;
		if (julianDay != other.julianDay)
			return false;
		return true;
	}



	
	private void getYMD() {
		int tyear;
		int tdayAdjust = 0; // Used to adjust the number of days to match the switch to Gregorian
		int tdaysIn4Years;
		int tmonth;
		int tday;
		int julianDayNumber = julianDay;

		// This is the inverse of the correction in toJulian. It moves the count back onto the
		// scale where every fourth year is leap, before the count is split into 4-year cycles.
		if (julianDay > REFORM_JULIAN_DAY) {
			// Take into account the 11 days 'lost' in the
			// switch to the Gregorian calendar.
			julianDayNumber += REFORM_DAYS;
			/*
			 * Adjust for the Gregorian century years that are not leap years.
			 */
			tdayAdjust = (julianDayNumber - DAY_NUM_17010101) / 36524 - (julianDayNumber - DAY_NUM_16010101) / 146097;
		}

		// 1461 days make one 4-year cycle. Cycle 0 starts at -4713.
		int num4Year = (julianDayNumber + tdayAdjust) / 1461;
		tyear = (num4Year << 2) - 4713;

		// Cycle start years from 0 up are shifted by one, because there is no year 0.
		if (tyear >= 0) {
			tyear++; // Adjust for non-astronomical year number.
		}

		if (0 < tdayAdjust) {
			// Recomputes the correction from the estimated year, matching the (year - 1) formula
			// in toJulian.
			tdayAdjust = ((tyear - 1701) / 100) - ((tyear - 1601) / 400);
		}

		
		// Day within the 4-year cycle, counted from 1.
		tday = ((julianDayNumber + tdayAdjust) % 1461) + 1;
		boolean is4multNotHundred = true;
		/*
		 * After 1752 a year divisible by 100 but not by 400 is not a leap year, even though
		 * it is divisible by 4.
		 */
		if ((tyear > REFORM_YEAR) && ((tyear % 100) == 0) && ((tyear % 400) != 0)) {
			is4multNotHundred = false; // Use the non-leap rows of the day tables.
		}



		// Find the year within the 4 year cycle.
		for (tmonth = 1; tmonth < 5
			&& DAYS_IN_4_YEARS[is4multNotHundred ? 1 : 0][tmonth] < tday; tmonth++)
			;

		// Here tmonth holds the year within the cycle (1-4), found from DAYS_IN_4_YEARS. Row 1 is
		// used when the first year of the cycle is leap.
		tyear += tmonth - 1;
		tday -= DAYS_IN_4_YEARS[is4multNotHundred ? 1 : 0][tmonth - 1];

		if (tmonth > 1) { // Only the first year of the cycle is a leap year.
			is4multNotHundred = false;
		}

		if ((tyear >= 0) && (tyear <= 2)) {
			tyear++;
		}

		// Stops at the first month whose cumulative end day reaches tday. The next line then turns
		// tday into the day of that month.
		for (tmonth = 1; tmonth < 13 && tday > DAYS_TO_MONTHS[is4multNotHundred ? 1 : 0][tmonth]; tmonth++)
			;
		tday -= DAYS_TO_MONTHS[is4multNotHundred ? 1 : 0][tmonth - 1];

		yearNum = tyear;
		monthNum = tmonth;
		dayNum = tday;
	}
	
	
	public static enum StringFormat {
		ISO_FMT,
		EU_FMT,
		US_FMT
	}
}
