package com.dralelor.beehive.core.internal.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * MessageParser parses resource bundle files and creates message formatters
 * from them on demand. Only resource bundles with a known prefix are loaded.
 * 
 * In order to speed up things this class caches the message formatters.
 * 
 */
public class MessageParser
	{
		// Keep a list of known resource bundle file property files
		private static HashSet<String> knownResourceKeys = new HashSet<String>(20);
		
		/**
		 * Only keys whose prefix before the last '.' is listed here can load a per-component
		 * resource file.
		 */
		static
			{
				// Add all known resource file prefixes here.
				// All other message keys are not considered.
				// Please read the documentation from the resources/log/message.properties
				// on how to define property files and message keys properly.
				MessageParser.knownResourceKeys.add("core");
				MessageParser.knownResourceKeys.add("core.impex");
				MessageParser.knownResourceKeys.add("bc_catalog");
				MessageParser.knownResourceKeys.add("bc_search");
				MessageParser.knownResourceKeys.add("bc_transaction");
			}

		ConcurrentHashMap<String, MessageFormat> formatters = null;

		ConcurrentHashMap<String, String> eventIDs = null;

		// Contains a list of all resource bundles we already parsed.
		Vector loadedResourceFiles = null;

		// internals
		boolean initialized = false;

		/**
		 * A pattern is split at its first '|' into event ID and message, so a message may contain
		 * further '|' signs.
		 */
		static final String MESSAGE_ID_DELIMETER = "|";

		static final String RESOURCE_FILE_BASE = "resources/log/";

		/**
		 * Initializes the MessageParser and loads all message properties from the classpath.
		 */
		protected synchronized void init()
			{
				if (this.initialized)
					{
						return;
					}

				this.formatters = new ConcurrentHashMap<String, MessageFormat>(1000);
				this.eventIDs = new ConcurrentHashMap<String, String>(1000);
				this.loadedResourceFiles = new Vector(20);

				// Loads message.properties from every classpath entry; keys from these files have
				// no prefix and act as their own event ID.
				this.loadAllMessageProperties();

				this.initialized = true;
			}

		/**
		 * Formats an message and returns the formatted message.
		 * 
		 * @param keyword
		 * @param data
		 * @return the formatted message
		 */
		protected String formatMessage(String keyword, Object data[])
			{
				MessageFormat messageFormat = this.getMessageFormat(keyword);

				if (messageFormat == null)
					{
						// no format is known for this keyword: return the keyword
						// followed by the given data
						if (null == data)
							{
								return keyword;
							}
						else
							{
								StringBuilder message = new StringBuilder(keyword);
								// A lone null entry, as from the single-key log overload, prints
								// only the key. Example: key "x.y" with {5, null} gives "x.y (5,
								// )".
								if (data.length > 0 && (data.length > 1 || data[0] != null))
									{
										message.append(" (");
										for (int i = 0; i < data.length; i++)
											{
												if (data[i] != null)
													{
														message.append(data[i].toString());
														if (i < data.length - 1)
															{
																message.append(", ");
															}
													}
											}
										message.append(")");
									}
								return message.toString();
							}
					}

				return this.formatMessage(messageFormat, data);
			}

		protected String formatMessage(MessageFormat messageFormat, Object data[])
			{
				Object[] arguments;

				if (data != null)
					{
						arguments = new Object[data.length];

						for (int i = 0; i < data.length; i++)
							{
								Object o = data[i];

								if (o == null)
									{
										// Null arguments are shown as "[null]" so the pattern
										// still fills every slot.
										arguments[i] = "[null]";
									}
								else if (o instanceof Throwable)
									{
										arguments[i] = this.formatThrowable((Throwable)o);
									}
								else
									{
										arguments[i] = data[i].toString();
									}

							}

					}
				else
					{
						arguments = new Object[0];
					}

				return messageFormat.format(arguments);
			}
        
		/**
		 * Returns the eventID for a given messageKey, or null if none is known.
		 * 
		 * @param keyword
		 * @return string
		 */
		protected String getEventID(String keyword)
			{
				// A miss triggers a synchronized load attempt; keys with unknown prefixes try
				// again on every call but return at once on the prefix check.
				String eventID = this.eventIDs.get(keyword);
				if (null == eventID)
					{
						this.loadResourceFile(keyword);
						eventID = this.eventIDs.get(keyword);
					}

				return eventID;
			}
	
		/**
		 * Returns the java.text.MessageFormat associated with the given messageKey. If it is not cached yet,
		 * the matching resource file is loaded. Returns null if no message format was found.
		 * 
		 * @param keyword
		 * @return MessageFormat
		 */
		protected MessageFormat getMessageFormat(String keyword)
			{
				MessageFormat format = this.formatters.get(keyword);
				if (null == format)
					{
						this.loadResourceFile(keyword);
						format = this.formatters.get(keyword);
					}

				return format;
			}

		/**
		 * load all message properties from the classpath.
		 * 
		 */
		protected void loadAllMessageProperties()
			{
				// classpath retrieval
				ClassLoader loader = this.getClass().getClassLoader();
				if (!(loader instanceof URLClassLoader))
					{
						// Java 9 and later: the application class loader is no URLClassLoader; its
						// class path is java.class.path
						for (String path : System.getProperty("java.class.path").split(File.pathSeparator))
							{
								loadMessageProperties(path);
							}
						return;
					}
				URL[] urls = ((URLClassLoader)loader).getURLs();

				// parse for folders
				for (int i = 0; i < urls.length; i++)
					{
						String path = urls[i].getPath();
						loadMessageProperties(path);
					}
			}

		/**
		 * Parses a class-path part and tries to load the message properties if it points to a directory
		 * or a jar file. All errors are ignored here.
		 * 
		 */
		protected void loadMessageProperties(String aClassPathPart)
			{
				try
					{
						File file = new File(aClassPathPart);
						if (!file.exists())
							{
								return;
							}
						if (file.isDirectory())
							{
								String fileName = file.getPath() + File.separator + MessageParser.RESOURCE_FILE_BASE + "message.properties";
								File messageProps = new File(fileName);
								if (messageProps.exists() && messageProps.isFile())
									{
										Properties tempMessages = new Properties();
										tempMessages.load(new FileInputStream(messageProps));
										addFormatters(tempMessages);
									}
							}
						else
							{
								String jarFileName = file.getPath();
								// Only paths ending in ".jar" are opened; other files on the
								// classpath are skipped.
								if (jarFileName.lastIndexOf(".jar") == jarFileName.length() - 4)
									{
										JarFile jarFile = new JarFile(jarFileName);
										JarEntry jarEntry = jarFile.getJarEntry(MessageParser.RESOURCE_FILE_BASE + "message.properties");
										if (jarEntry != null)
											{
												InputStream inputStream = jarFile.getInputStream(jarEntry);
												Properties tempMessages = new Properties();
												tempMessages.load(inputStream);
												addFormatters(tempMessages);
											}
									}
							}
					}
				catch (Exception e)
					{
						// currently - do nothing
					}
			}

		/**
		 * Loads a specific property file, that's part of a 'component', identified by the leading keyword in
		 * the keyword.<p>
		 * 
		 * In order to minimize the number of file load attempts, a quick check is done against the static
		 * component list.<p>
		 * 
		 * Checks the cached resource files for previously loaded ones. No file will be parsed twice but this
		 * check assumes concurrent access.
		 * 
		 * @param aKeyword the keyword providing the prefix of the property file to load
		 */
		protected synchronized void loadResourceFile(String aKeyword)
			{
				// get the resource file name out of the keyword
				String resourceFileName = null;
				// need to account for nested packages in the resource file name
				int delimeterPosition = aKeyword.lastIndexOf('.');
				if (delimeterPosition >= 0)
					{
						// Example: "core.impex.Foo" gives resource file "core.impex", loaded from
						// resources/log/core.impex.properties.
						resourceFileName = aKeyword.substring(0, delimeterPosition);
					}
				else
					{
						// A key without a dot maps to "Logger", which is not a known prefix, so
						// nothing is loaded.
						resourceFileName = "Logger";
					}

				if (!MessageParser.knownResourceKeys.contains(resourceFileName))
					{
						return;
					}

				// check if the resource bundle file had been loaded before
				if (this.loadedResourceFiles.contains(resourceFileName))
					{
						return;
					}

				// indicate to subsequent requests that we now processed that
				// file already.
				this.loadedResourceFiles.addElement(resourceFileName);

				Properties tempMessages = new Properties();
				InputStream in = null;
				try
					{
						in = this.getClass().getClassLoader()
										.getResourceAsStream(MessageParser.RESOURCE_FILE_BASE + resourceFileName + ".properties");

						if (null != in)
							{
								tempMessages.load(in);

								this.addFormatters(resourceFileName, tempMessages);
							}
					}
				catch (IOException e)
					{
						// ignore unreadable resource files
					}
				finally
					{
						if (in != null)
							{
								try
									{
										in.close();
									}
								catch (IOException io)
									{
									}
							}
					}
			}

		/**
		 * Adds the formatters from the given message property
		 * 
		 * @param messages
		 */
		protected synchronized void addFormatters(Properties messages)
			{
				this.addFormatters(null, messages);
			}
		
		/**
		 * Adds the formatters from the given message property
		 * 
		 * @param messages
		 */
		protected synchronized void addFormatters(String aResourceFileName,
											      Properties messages)
			{
				Enumeration keys = messages.keys();
				while (keys.hasMoreElements())
					{
						String key = (String)keys.nextElement();
						key = key.trim();
						// The property is looked up by the trimmed key, so a key with surrounding
						// spaces yields null and throws here.
						String pattern = messages.getProperty(key).trim();
						
						String messageID, message;
						int delimeterPos = pattern.indexOf(MESSAGE_ID_DELIMETER);
						if(0 > delimeterPos)
							{
								messageID = "-";
								message = pattern;
							}
						else
							{
						        messageID = pattern.substring(0, delimeterPos);
						        message = pattern.substring(delimeterPos + 1);							
							}
						
						if(null != aResourceFileName)
						 {
							// Keys from component files are stored with their file prefix,
							// matching the full message key passed by callers.
							key = aResourceFileName + '.' + key;
							this.eventIDs.put(key, messageID);
						 }
						else
						 {
							// Classpath message.properties entries prefix the message with the key
							// and use the key as event ID.
							message = key + ": " + message;
							this.eventIDs.put(key, key);
						 }
						// A later file with the same key replaces the earlier formatter.
						this.formatters.put(key, new MessageFormat(message));
					}

			}

		/**
		 * Shut down the MessageParser.
		 */
		protected synchronized void shutdown()
			{
				if (null != this.formatters)
					{
						this.formatters.clear();
						this.formatters = null;
					}

				if (null != this.eventIDs)
					{
						this.eventIDs.clear();
						this.eventIDs = null;
					}

				if (null != this.loadedResourceFiles)
					{
						this.loadedResourceFiles.clear();
						this.loadedResourceFiles = null;
					}

				this.initialized = false;
			}

		/**
		 * Format Throwables in a user friendly manner.
		 * 
		 */
		protected String formatThrowable(Throwable aThrowable)
			{

				if (aThrowable != null)
					{

						StringBuilder msg = new StringBuilder(aThrowable.getClass().getSimpleName());
						String errMsg = aThrowable.getMessage();

						if (errMsg != null)
							{
								msg.append(" ");
								msg.append(errMsg);
							}

						return msg.toString();
					}

				return "";
			}
	}
