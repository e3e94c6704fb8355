package com.dralelor.beehive.core.internal.objectpath;

/**
 * The position lookup strategy splits a path into up to three parts and
 * uses a separate lookup strategy for each of them:
 * <ul>
 * <li>head: the first path element (only if a head strategy is set)
 * <li>body: the elements in between
 * <li>tail: the last path element (only if a tail strategy is set)
 * </ul>
 * 
 */
public class PositionLookupStrategy extends LookupStrategy {

	//strategy to use for the first part
	private LookupStrategy head;

	//strategy to use for the middle part
	private LookupStrategy body;

	//strategy to use for the last part
	private LookupStrategy tail;

	/**
	 * Allows to set a strategy to use for the head.
	 * @param head The strategy to use.
	 */
	public void setHeadStrategy(LookupStrategy head) {
		this.head = head;
	}

	/**
	 * Returns the strategy used for the head.
	 * @return The configured strategy.
	 */
	public LookupStrategy getHeadStrategy() {
		return head;
	}
	
	/**
	 * Allows to set a strategy to use for the body.
	 * @param body The strategy to use.
	 */
	public void setBodyStrategy(LookupStrategy body) {
		this.body = body;
	}
	
	/**
	 * Returns the strategy used for the body.
	 * @return The configured strategy.
	 */
	public LookupStrategy getBodyStrategy() {
		return body;
	}
	
	/**
	 * Allows to set a strategy to use for the tail.
	 * @param tail The strategy to use.
	 */
	public void setTailStrategy(LookupStrategy tail) {
		this.tail = tail;
	}

	/**
	 * Returns the strategy used for the tail.
	 * @return The configured strategy.
	 */
	public LookupStrategy getTailStrategy() {
		return tail;
	}

	/**
	 * Performs the lookup by using the configured strategies.
	 * The strategies are only called when the path is non-null.
	 */
	@Override
	public LookupContext lookupObject(LookupContext context, ObjectPath pathStart, ObjectPath pathEnd) {
		//nothing to do?
		if (pathStart == null) {
			return context;
		}
		
		ObjectPath tailStart = null;
		ObjectPath bodyStart = null;
		ObjectPath headStart = null;
		
		//get elements where the body starts
		if (head != null) {
			headStart = pathStart;
			// With a head strategy the first element goes to it alone; body starts at the second.
			bodyStart = pathStart.getNext();
		}
		else {
			bodyStart = pathStart;
		}
		//get elements where the body ends
		if (tail != null) {
			//find
			tailStart = bodyStart;
			// Walks to the element just before pathEnd; with pathEnd null this is the last
			// element. If bodyStart is already null, tailStart stays null.
			while (tailStart != null) {
				ObjectPath next = tailStart.getNext();
				if (next == pathEnd) {
					break;
				}
				tailStart = next;
			}
		}
		else {
			tailStart = pathEnd;
		}
		if (head != null) {
			context = head.lookupObject(context, headStart, bodyStart);
		}
		//body may only be evaluated if first part is not null or finished
		if (head == null 
		|| !(context.isFinished() || context.getCurrent() == null)) {
	        context = body.lookupObject(context, bodyStart, tailStart);
			//tail may only be evaluated if body is not null or finished
			if (tail != null
			&& !(context.isFinished() || context.getCurrent() == null)){
		        context = tail.lookupObject(context, tailStart, pathEnd);
			}
		}
        return context;     
	}
}
