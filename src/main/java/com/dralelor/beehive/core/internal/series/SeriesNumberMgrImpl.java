/*
 * Keeps numbered series per domain, each made of a stored SeriesConfigurationPO and a database
 * sequence named by its getOracleName value. createSeries stores and caches the configuration,
 * then creates the sequence through createOracleSequence. generateSeriesNumber reads the
 * sequence's next value and formats it with the configuration's MessageFormat pattern.
 * Configuration lookups go through getSeriesConfiguration, which tries the cache keyed by domain
 * UUID, a dot and the series id before querying the factory. When a sequence cannot be read,
 * getSeries and generateSeriesNumber re-create it once at start value 1, and getInstance hands out
 * the one shared instance.
 */
package com.dralelor.beehive.core.internal.series;

import com.dralelor.beehive.core.capi.cache.BeanLRUCache;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.capi.series.Series;
import com.dralelor.beehive.core.capi.series.SeriesNumberException;
import com.dralelor.beehive.core.capi.series.SeriesNumberMgr;
import com.dralelor.beehive.orm.capi.common.ORMException;
import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SeriesNumberMgrImpl extends ManagerImpl implements SeriesNumberMgr {
	
	/**
	 * Shared by all callers of the singleton and guarded by its own lock; callers get a copy of the
	 * parsed format, which is keyed by its pattern text.
	 */
	private final Map<String, MessageFormat> messageFormatCache = new HashMap<String, MessageFormat>();

	/**
	 * Keys are the domain UUID, '.', and the series id, for example the domain's UUID followed by
	 * ".invoice" for id invoice. Entries are added by createSeries and getSeriesConfiguration, and
	 * removed per key by remove and by a failed createSeries.
	 */
	private final BeanLRUCache seriesCache = new BeanLRUCache(20);
	
	/**
	 * Filled on first use by getJDBCMgr, so read it only through that method.
	 */
	private JDBCQueryMgr jdbcQueryMgr;

	private static SeriesNumberMgrImpl instance = null;	
	
	private SeriesNumberMgrImpl() {
		super();
	}
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance; the constructor
	 * is private, so this is the only way to obtain one.
	 */
	public static synchronized SeriesNumberMgr getInstance() {
		if ( instance == null )
			instance = new SeriesNumberMgrImpl();
		return instance;
	}

	/**
	 * Starts the sequence at 1 and takes the default pattern chosen by the four-argument overload.
	 */
	@Override
	public Series createSeries( final Domain domain, final String id ) {
		return createSeries(domain, id, 1);
	}
	
	/**
	 * Passes a null pattern, which the four-argument overload replaces with "{0,number,00000000}".
	 */
	@Override
	public Series createSeries( final Domain domain, final String id, final long startNumber ) {
		return createSeries(domain, id, startNumber, null);
	}

	/**
	 * Creates and caches the configuration, then creates the sequence at startNumber. With a null
	 * pattern the default pads to eight digits, so number 42 later formats as "00000042". The
	 * result is read back through getSeries so that it carries the user_sequences row of the new
	 * sequence.
	 */
	@Override
	public Series createSeries( final Domain domain, final String id, final long startNumber, final String formatPattern ) {
		// Checked first, so 0 or a negative value fails before any database access;
		// generateSeriesNumber treats 0 as "no value read".
		if (startNumber <= 0) {
			throw new SeriesNumberException("Series '" + id + "@" + domain.getDomainName() + " could not be created. Invalid start number.");
		}
		// getSeries returns null only when no configuration is found. If the configuration exists
		// but its sequence is missing, this call re-creates the sequence, or throws if it cannot,
		// before the duplicate error is raised.
		final Series series = getSeries(domain, id);
		if (series != null) {
			throw new SeriesNumberException("Series '" + id + "@" + domain.getDomainName() + " already exists.");
		}
		SeriesConfigurationPO config = null;
		try {
			config = getSeriesFactory().create(domain, id);
			config.setNumberFormat( formatPattern != null ? formatPattern : "{0,number,00000000}" );
			// Cached before the sequence exists, so the closing getSeries call finds the
			// configuration without another factory query.
			seriesCache.put(domain.getUUID() + '.' + id, config);
		} catch ( final ORMException ex ) {
			throw new SeriesNumberException("Series '" + id + "@" + domain.getDomainName() + " could not be created.", ex);
		}
		// A failure here removes the configuration again and rethrows.
		try {
			createOracleSequence(config, startNumber);
		} catch (final RuntimeException ex) {
			// Both the cache entry and the stored configuration are dropped, so a retry with the
			// same id is not rejected as already existing.
			seriesCache.remove(domain.getUUID() + '.' + id);
			getSeriesFactory().remove(config.getUUID());
			throw ex;
		}
		return getSeries(domain, id);
	}

	/**
	 * Returns null when no configuration exists. Otherwise it reads the sequence's row from
	 * user_sequences. A QueryException leaves the row null, which triggers one attempt to create
	 * the sequence at 1 and then a second read. createOracleSequence throws SeriesNumberException
	 * when the create statement fails, so this lookup can throw as well. SeriesImpl is built even
	 * if the second read still yields no row.
	 */
	@Override
	public Series getSeries( final Domain domain, final String id ) {
		final SeriesConfigurationPO config = getSeriesConfiguration(domain, id);
		if (config == null) {
			return null;
		}
		JDBCRow result = null;
		try {
			result = getJDBCMgr().executeSingleRowQuery("select * from user_sequences where sequence_name=?", new Object[]{config.getOracleName()}, false);
		} catch (QueryException ex) {
			// NOP
		}
		if (result == null) {
			// try once to re-create the sequence
			createOracleSequence(config, 1L);
			try {
				result = getJDBCMgr().executeSingleRowQuery("select * from user_sequences where sequence_name=?", new Object[]{config.getOracleName()}, false);
			} catch (QueryException ex) {
				// NOP
			}
		}
		return new SeriesImpl(config, result);
	}

	/**
	 * Moves the sequence so that its next value becomes startValue, and replaces the number
	 * format; a startValue below series.getNextNumber() is rejected. Example: a next number of 100
	 * and a startValue of 150 give diff 50, so the sequence advances by 50. With a startValue of
	 * 100, only the format changes.
	 */
	@Override
	public Series updateSeries(final Series series, final long startValue, final String numberFormat) throws SeriesNumberException {
		final Domain domain = series.getDomain();
		final String id = series.getID();
		final SeriesConfigurationPO config = getSeriesConfiguration(series.getDomain(), series.getID());
		if (config == null) {
			throw new SeriesNumberException("Series '" + id + "@" + domain.getDomainName() + " could not be updated. Series configuration does not exist.");
		}
		final long diff = startValue - series.getNextNumber();
		if (diff < 0) {
			throw new SeriesNumberException("Series '" + id + "@" + domain.getDomainName() + " could not be updated. Invalid start value.");
		} else {
			try {
				// A blank format is stored as null, which makes generateSeriesNumber return the
				// bare number through String.valueOf.
				if (StringUtils.isBlank(numberFormat)) {
					config.setNumberFormat(null);
				} else {
					new MessageFormat(numberFormat); // checks whether the pattern is valid
					config.setNumberFormat(numberFormat);
				}
			} catch (final RuntimeException ex) {
				// Any RuntimeException from the MessageFormat constructor, such as
				// IllegalArgumentException for an unmatched brace, ends up here. In that case the
				// stored format is left as it was, because setNumberFormat runs only after the
				// pattern has parsed.
				throw new SeriesNumberException("Series '" + id + "@" + domain.getDomainName() + " could not be updated. Invalid number format.");
			}
			if (diff > 0) { // only change the sequence if really necessary
				// Sets the increment to diff, consumes one value so the sequence jumps by diff,
				// then restores increment 1. The middle select goes through the non-select helper
				// only for its side effect. The order matters: restoring the increment before the
				// nextval would advance the sequence by just 1.
				JDBCUtils.sendNonSelectSQLThroughJDBC("alter sequence " + config.getOracleName() + " increment by " + diff);
				JDBCUtils.sendNonSelectSQLThroughJDBC("select " + config.getOracleName() + ".nextval from dual");
				JDBCUtils.sendNonSelectSQLThroughJDBC("alter sequence " + config.getOracleName() + " increment by 1");
			}
			// Re-read so that the returned Series reflects the moved sequence.
			return getSeries(domain, id);
		}
	}

	/**
	 * Null and blank patterns count as valid, matching updateSeries, which stores them as no
	 * format; any other pattern is valid when MessageFormat can parse it.
	 */
	@Override
	public boolean isValidNumberFormat(final Series series, final String numberFormat) {
		try {
			if (numberFormat != null && numberFormat.trim().length() > 0) {
				new MessageFormat(numberFormat); // checks whether the pattern is valid
			}
			return true;
		} catch (final RuntimeException ex) {
			return false;
		}
	}

	/**
	 * Delegates with the series' domain and id, so the configuration is looked up again rather
	 * than taken from the Series object.
	 */
	@Override
	public String generateSeriesNumber(final Series series) {
		return generateSeriesNumber(series.getDomain(), series.getID());
	}

	/**
	 * Generates a series number using the format rule of the series.
	 * @return the formatted series number
	 */
	@Override
	public String generateSeriesNumber(final Domain domain, final String id) {
		// A missing configuration fails at once; unlike getSeries, no sequence is created for an
		// unknown series.
		final SeriesConfigurationPO config = getSeriesConfiguration(domain, id);
		if (config == null) {
			throw new SeriesNumberException("Couldn't generate series number. Missing series configuration '" + id + '@' + domain.getDomainName() + "'.");
		}
		// Reads "select NAME.nextval as sequenceNo from dual", where NAME is the configuration's
		// getOracleName value; each execution consumes one sequence value.
		final String sqlStatement = new StringBuilder(100).append("select ").append(config.getOracleName()).append(".nextval as sequenceNo from dual").toString();
		JDBCRow result;
		// 0 marks "no value read". Sequences created here start at 1 or more and increase, so a
		// successful read is not expected to yield 0.
		long number = 0;
		try {
			result = getJDBCMgr().executeSingleRowQuery(sqlStatement, false);
			number = ((BigDecimal)result.getObject("sequenceNo")).longValue();
		} catch (QueryException e) {
			Object[] logObjects = new Object[]{e.toString(), sqlStatement};
			// The exception text and the statement are logged, and the method continues so that
			// the re-create path below can run.
			Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-2381", logObjects);
		}
		// After re-creation the sequence starts at 1, so a successful second read returns 1 and
		// the series restarts from its first number.
		if (number == 0) {
			// still something wrong with sequence, re-create
			createOracleSequence(config, 1L);
			try {
				result = getJDBCMgr().executeSingleRowQuery(sqlStatement, false);
				number = ((BigDecimal)result.getObject("sequenceNo")).longValue();
			} catch (QueryException e) {
				Object[] logObjects = new Object[]{e.toString(), sqlStatement};
				Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-2381", logObjects);
			}
			// A second failed read is reported here; a failed create has already thrown from
			// createOracleSequence.
			if (number == 0) {
				throw new SeriesNumberException("Couldn't generate series number. Sequence of series '" + id + '@' + domain.getDomainName() + "' could not be read.");
			}
		}
		if (config.getNumberFormat() == null) {
			return String.valueOf(number);
		} else {
			try {
				// Uses a per-call copy taken from the shared cache; with the default pattern,
				// number 7 formats as "00000007".
				final MessageFormat format = getMessageFormat(config);
				return format.format(new Object[]{number});
			} catch (final RuntimeException ex) {
				throw new SeriesNumberException("Couldn't generate series number. Number formatting problem: " + ex.toString());
			}
		}
	}

	@Override
	public void remove(final Series series) {
		final SeriesConfigurationPO config = getSeriesConfiguration(series.getDomain(), series.getID());
		if (config == null) {
			return;
		}
		// The sequence is dropped before the configuration and its cache entry are removed.
		JDBCUtils.sendNonSelectSQLThroughJDBC("drop sequence " + config.getOracleName());
		// Uses the same key form as getSeriesConfiguration, so later lookups miss the cache and
		// query the factory, which no longer holds the configuration.
		seriesCache.remove(series.getDomain().getUUID() + '.' + series.getID());
		getSeriesFactory().remove(config.getUUID());
	}
	
	//
	// Private.
	//

	private MessageFormat getMessageFormat(final SeriesConfigurationPO config) {
		// The lock covers lookup, parse and insert, so concurrent callers never modify the HashMap
		// at the same time. A clone is returned because a MessageFormat instance is not safe for
		// concurrent use, which gives each caller its own copy to format with.
		synchronized (messageFormatCache) {
			MessageFormat format = messageFormatCache.get(LegacyUtils.safeGet(config.getNumberFormat()));
			if (format == null) {
				format = new MessageFormat(LegacyUtils.safeGet(config.getNumberFormat()));
				messageFormatCache.put(LegacyUtils.safeGet(config.getNumberFormat()), format);
			}
			return (MessageFormat) format.clone();
		}
	}
	
	/**
	 * A cache hit returns at once. On a miss, the factory is queried by domain UUID and id, and
	 * the first match is cached.
	 */
	private SeriesConfigurationPO getSeriesConfiguration(final Domain domain, final String id) {
		final String key = domain.getUUID() + '.' + id;
		SeriesConfigurationPO config = (SeriesConfigurationPO) seriesCache.get(key);
		if (config != null) {
			return config;
		}
		final ORMQueryCollection<SeriesConfigurationPO> result = getSeriesFactory().getObjectsBySQLWhere("domainid=? and id=?", new Object[]{domain.getUUID(), id});
		// A not-found result is not cached, so every lookup of an absent series queries the
		// factory again.
		if (result.isEmpty()) {
			return null;
		}
		config = result.first();
		seriesCache.put(key, config);
		return config;
	}

	/**
	 * For startNumber 1 and an id not in ORDER_SERIES, the statement reads, spacing aside, "create
	 * sequence NAME start with 1 increment by 1 nominvalue nomaxvalue cache 500 nocycle noorder";
	 * ids in ORDER_SERIES get cache 100 instead. A false result from the JDBC helper becomes
	 * SeriesNumberException, which getSeries, generateSeriesNumber and createSeries let propagate.
	 */
	private void createOracleSequence(final SeriesConfigurationPO config, final long startNumber) {
		final Domain domain = config.getDomain();
		final String id = config.getId();
		final String sqlStatement = new StringBuilder(200).append("create sequence ").append(config.getOracleName()).append(" start with ").append(startNumber).append(" increment by 1 nominvalue nomaxvalue ")
				.append(" cache ").append(ORDER_SERIES.contains(id) ? 100 : 500).append(" ").append(" nocycle noorder").toString();
		if (!JDBCUtils.sendNonSelectSQLThroughJDBC(sqlStatement)) {
			throw new SeriesNumberException("Series '" + id + "@" + domain.getDomainName() + " could not be created. Error creating Oracle sequence.");
		}
	}

	/**
	 * Looked up from NamingMgr on every call rather than stored in a field.
	 */
	private SeriesConfigurationPOFactory getSeriesFactory() {
		return (SeriesConfigurationPOFactory) NamingMgr.getInstance().lookupFactory(SeriesConfigurationPO.class);
	}
	
	/**
	 * Looked up by name on first use and then kept in jdbcQueryMgr.
	 */
	private JDBCQueryMgr getJDBCMgr() {
		if ( jdbcQueryMgr == null )
			jdbcQueryMgr = (JDBCQueryMgr) NamingMgr.getInstance().lookupManager( "JDBCQueryMgr" );
		return jdbcQueryMgr;
	}
}
