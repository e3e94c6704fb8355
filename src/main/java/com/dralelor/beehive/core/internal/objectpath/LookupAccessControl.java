package com.dralelor.beehive.core.internal.objectpath;

import com.dralelor.beehive.core.capi.cartridge.Cartridge;
import com.dralelor.beehive.core.capi.template.TemplateIdentifier;
import com.dralelor.beehive.core.internal.log.APIViolationLogger;
import com.dralelor.beehive.core.internal.pipeline.Pipeline;
import com.dralelor.beehive.core.internal.pipeline.PipelineDictionaryImpl;
import com.dralelor.beehive.core.internal.template.AbstractTemplate;
import com.dralelor.beehive.core.internal.template.Template;
import com.dralelor.core.script.capi.adapter.AdapterFactory;
import com.dralelor.core.script.capi.adapter.NamedPropertySupport;

import java.lang.reflect.Method;
import java.math.BigDecimal;

/**
 * The lookup access control contains functions that can be used to check if
 * some part of the object path is allowed during the current execution.
 *
 */
class LookupAccessControl {
	
	/**
	 * Checks if an object can be used in the current execution environment. The object
	 * itself might not be the user mistake but this test checks the object path
	 * that is related to the object.
	 * @param obj The object which is about to be accessed.
	 * @param path The object path or sub path by which the object is accessed.
	 * @throws ObjectAccessException If the access of the object is not allowed.
	 */
	static void checkObject(Object obj, ObjectPath path) throws ObjectAccessException {
		if (obj == null) {
			throw new NullPointerException("Object cannot be null");
		}
		if (path == null) {
			throw new NullPointerException("Object path cannot be null");
		}

		if (!path.isRestricted()) {
			//not restricted
			return;
		}
		
		// Only the current pipeline decides; a missing pipeline or a system pipeline skips every
		// restriction below, so scripts outside pipeline execution are never blocked here.
		Pipeline pipeline = Pipeline.getCurrent();
		
		//custom execution environment
		if (pipeline == null || pipeline.isSystemPipeline()) {
			return; //only restrict for pipeline
		}

		//check object
		if (!(
				(obj instanceof Template)
			||	(obj instanceof PipelineDictionaryImpl)
			||	(obj instanceof BigDecimal) 
			||  (AdapterFactory.isAPI(obj))
			)) {
			
			// Everything other than templates, pipeline dictionaries, BigDecimal and API objects
			// is rejected; the logger call is optional but the exception is always thrown.
			String cartridge = pipeline.getCartridgeName();
			String pipeln = pipeline.getName();
			String clazz = obj.getClass().getName();
			String objPath = path.getFullName();
			if (APIViolationLogger.isEnabled()) {
				APIViolationLogger.logPipelineObjectAccessViolation(cartridge, pipeln, clazz, objPath);
			}
			throw new ObjectAccessException(
					"Object access violation: Cartridge: "+cartridge+", Pipeline: "+pipeln+", Class: "+clazz+", Path: "+objPath
				);
		}
		else {
			// Allowed objects still get usage logging when the logger is on: templates only when
			// their cartridge is custom or treated as custom, pipeline dictionaries always.
			if (APIViolationLogger.isEnabled()) {
				if (obj instanceof Template) {
					TemplateIdentifier tid = AbstractTemplate.getTemplateExecutionConfig().getTemplateIdentifier();
					Cartridge cartridge = tid.getCartridge();
					if (!cartridge.isSystemCartridge() || cartridge.treatAsCustomCartridge()) {
						APIViolationLogger.logCustomTemplateObjectPathUsage(tid.toString(), path.getFullName());
					}
				}
				if (obj instanceof PipelineDictionaryImpl) {
					String cartridge = pipeline.getCartridgeName();
					String pipeln = pipeline.getName();
					APIViolationLogger.logCustomPipelineObjectPathUsage(cartridge, pipeln, path.getFullName());
				}
			}
		}
	}
	
	/**
	 * Checks if an object and method can be used in the current execution environment. 
	 * The object and path might not be the user mistake but this test checks the method
	 * that is accessed. This function should be called for all object paths that are 
	 * directly next to native objects.
	 * @param obj The native object which is about to be accessed.
	 * @param method The method which is about to be accessed.
	 * @param path The object path or sub path by which the method is accessed.
	 * @throws ObjectAccessException If the access of the method is not allowed.
	 */
	static void checkMethod(Object obj, Method method, ObjectPath path) throws ObjectAccessException {
		if (obj == null) {
			throw new NullPointerException("Object cannot be null");
		}
		if (method == null) {
			throw new NullPointerException("Method cannot be null");
		}
		if (path == null) {
			throw new NullPointerException("Object path cannot be null");
		}

		if (!path.isRestricted()) {
			//not restricted
			return;
		}
		
		// Same gate as checkObject: unrestricted paths, no current pipeline or a system pipeline
		// return before any method check.
		Pipeline pipeline = Pipeline.getCurrent();
		
		//custom execution environment
		if (pipeline == null || pipeline.isSystemPipeline()) {
			return; //only check for pipeline
		}

		//check object
		if (!(
				(obj instanceof Template)
			||	(obj instanceof PipelineDictionaryImpl)
			)) {
			// Non-API native objects pass without a method check; only API objects are compared
			// against their API representation.
			if (AdapterFactory.isAPI(obj)) {
				//check method
				String methodName = method.getName();
				
				//map createXxxIterator to the getter getXxx
				if (methodName.startsWith("create") && methodName.endsWith("Iterator")) {
					// Strips "create" (6 chars) and "Iterator" (8 chars), so createVariantIterator
					// becomes getVariant.
					methodName = "get"+methodName.substring(6, methodName.length()-8);
				}
				//compact name
				else if (methodName.startsWith("getIs")) {
					// Drops "get" and keeps "Is" lowercased via the added "i", so getIsOnline
					// becomes isOnline.
					methodName = "i"+methodName.substring(4);
				}
				
				//check against the methods of the API representation of the object
				Object adapterObj = AdapterFactory.toAPI(obj);
				Class c = adapterObj.getClass();
				Method[] methods = c.getMethods();
				
				boolean found = false;

				for (int i=0; i < methods.length; i++) {
					// Only the name and parameter count must match; an API method with the same
					// arity but different types still counts as allowed.
					if (methods[i].getName().equals(methodName) && methods[i].getParameterTypes().length == method.getParameterTypes().length) {
						//found possible method
						//parameter types are not compared, only name and parameter count
						found = true;
						break;
					}
				}

				//no matching API method
				if (!found) {
					String cartridge = pipeline.getCartridgeName();
					String pipeln = pipeline.getName();
					String clazz = obj.getClass().getName();
					String objPath = path.getFullName();
					// The message uses the full method signature rather than the mapped name.
					methodName = method.toString();
					if (APIViolationLogger.isEnabled()) {
						APIViolationLogger.logPipelineMethodAccessViolation(cartridge, pipeln, clazz, objPath, method.toString());
					}
					throw new ObjectAccessException(
							"Method access violation: Cartridge: "+cartridge+"Pipeline: "+pipeln+", Class: "+clazz+", Method: "+methodName+", Path: "+objPath
						);
				}
			}
		}
	}

	/**
	 * Checks if an object supports dynamic property access in the current execution environment. The object
	 * itself might not be the user mistake but this test checks the object path that is related to the 
	 * object. This function should be called for all objects and object paths that potentially use dynamic 
	 * property access. For non-API objects the API representation must implement NamedPropertySupport. 
	 * @param obj The object which is about to be accessed.
	 * @param path The object path or sub path by which the object is accessed.
	 * @throws NullPointerException If any parameter is null.
	 * @throws ObjectAccessException If the object does not support dynamic property access.
	 */
	static void checkDynamicProperty(Object obj, ObjectPath path) {
		if (obj == null) {
			throw new NullPointerException("Object cannot be null");
		}
		if (path == null) {
			throw new NullPointerException("Object path cannot be null");
		}

		if (!path.isRestricted()) {
			//not restricted
			return;
		}
		
		Pipeline pipeline = Pipeline.getCurrent();

		//custom execution environment
		if (pipeline == null || pipeline.isSystemPipeline()) {
			return; //only check for pipeline
		}
		//native objects support dynamic property access
		if (obj instanceof Template) {
			return;
		}
		//native pipeline dictionary support full paths
		if (obj instanceof PipelineDictionaryImpl) {
			return;
		}
		//API objects
		if (AdapterFactory.isAPI(obj)) {
			return;
		}
		
		Object apiObj = AdapterFactory.toAPI(obj);
		boolean check = (apiObj instanceof NamedPropertySupport);
		if (!check) {
			String cartridge = pipeline.getCartridgeName();
			String pipeln = pipeline.getName();
			String clazz = obj.getClass().getName();
			String objPath = path.getFullName();
			if (APIViolationLogger.isEnabled()) {
				APIViolationLogger.logObjPathDynamicPropertyNotSupported(cartridge, pipeln, clazz, objPath);
			}
			throw new ObjectAccessException(
					"Dynamic property not supported: Cartridge: "+cartridge+", Pipeline: "+pipeln+", Class:"+clazz+", Path: "+objPath
				);
		}
	}

}
