/*
 * Holds a pipeline call node's two start-name strings on top of the inherited node data, and
 * offers two output connectors: the inherited default one, then ERROR.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import java.io.Serializable;

public	class DCallNode
	extends DNode
	implements Serializable
{
	private String _startNameRef;
	private String _startNameKey;

	public void setStartNameRef(String _value) {
		this._startNameRef = _value;
	}

	public String getStartNameRef() {
		return this._startNameRef;
	}

	public void setStartNameKey(String _value) {
		this._startNameKey = _value;
	}

	public String getStartNameKey() {
		return this._startNameKey;
	}

	public String[] getOutputConnectorNames() {
		String[] _sName = {getDefaultOutputConnectorName(), "ERROR"};
		return _sName;
	}
}
