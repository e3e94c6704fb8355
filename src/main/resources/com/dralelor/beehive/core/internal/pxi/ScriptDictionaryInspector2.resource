// The value of a debugger expression, which ScriptDictionaryInspector.getExpressionValue puts in place of the
// placeholder: [value, type].
((function() {
    var v = EXPR_PLACEHOLDER;
    if (v === null || v === undefined) { return [String(v), String(v)]; }
    var type = typeof v;
    try { if (typeof v.getClass == 'function') { type = String(v.getClass().getName()); } } catch (e) {}
    return [String(v), type];
})())
