// The members of the object of a debugger expression, which ScriptDictionaryInspector.getObjectMembers puts in
// place of the placeholder ("this" is the pipeline dictionary): a list of [name, value, type], functions left out.
((function() {
    var obj = EXPR_PLACEHOLDER;
    var typeOf = function(v) {
        if (v === null || v === undefined) { return String(v); }
        try { if (typeof v.getClass == 'function') { return String(v.getClass().getName()); } } catch (e) {}
        return typeof v;
    };
    var props = [];
    // Object.keys, not for-in: the dictionary answers every name, __iterator__ too
    var names = (typeof obj == 'object' || typeof obj == 'function') && obj !== null ? Object.keys(obj) : [];
    for (var i = 0; i < names.length; i++) {
        var name = names[i];
        var v;
        try { v = obj[name]; } catch (e) { v = '<' + e + '>'; }
        if (typeof v != 'function') {
            var s;
            try { s = String(v); } catch (e) { s = '<' + e + '>'; }
            props.push([name, s, typeOf(v)]);
        }
    }
    return props;
})())
