/*
 * Holds one key/value property line of a CLI result.
 */
package com.dralelor.migration.cli;

class ResultPair {
    String key;
    String value;
    
    public ResultPair(String key, String value) {
        super();
        this.key = key;
        this.value = value;
    }
    
}
