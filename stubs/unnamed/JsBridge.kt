// Replacement for SafeWebViewBridge's JS bridge (its webview/ part is in the tree; the bridge itself
// is served by no registry). The page gets an object [injectedName] whose functions are the public
// static methods of [injectedCls] taking a WebView first; a call goes to the app through prompt()
// as JSON {"method", "types", "args"}, and a function argument becomes a JsCallback.
package unnamed

import android.webkit.WebView
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Method
import java.lang.reflect.Modifier

class JsBridge(private val injectedName: String, injectedCls: Class<*>, private val extraMembers: Map<String, String>?) {

    /** "name_S_N_B_O_F" (String, number, boolean, JSON object, function) -> the method. */
    private val methods = HashMap<String, Method>()

    init {
        for (method in injectedCls.declaredMethods) {
            val params = method.parameterTypes
            if (Modifier.isStatic(method.modifiers) && Modifier.isPublic(method.modifiers) &&
                params.isNotEmpty() && params[0] == WebView::class.java) {
                val codes = params.drop(1).map { typeCode(it) }
                if ("?" !in codes) methods[(listOf(method.name) + codes).joinToString("_")] = method
            }
        }
    }

    private fun typeCode(type: Class<*>): String = when (type) {
        String::class.java -> "S"
        Int::class.javaPrimitiveType, Long::class.javaPrimitiveType, Double::class.javaPrimitiveType,
        Float::class.javaPrimitiveType, Integer::class.java, java.lang.Long::class.java,
        java.lang.Double::class.java -> "N"
        Boolean::class.javaPrimitiveType, java.lang.Boolean::class.java -> "B"
        JSONObject::class.java -> "O"
        JsCallback::class.java -> "F"
        else -> "?"
    }

    /** The script that defines the page's object; loaded with WebView.loadUrl. */
    fun getInjectScript(): String {
        val names = methods.values.map { it.name }.distinct()
        val script = StringBuilder("javascript:(function(b){if(b.$injectedName)return;var h={__cbs:[],")
        script.append("__callback:function(i,a){var f=h.__cbs[i];delete h.__cbs[i];if(f)f.apply(null,a);},")
        script.append("__call:function(n,a){var t=[],v=[];for(var i=0;i<a.length;i++){var x=a[i],k=typeof x;")
        script.append("if(k=='function'){t.push('F');v.push(h.__cbs.push(x)-1);}else{")
        script.append("t.push(k=='string'?'S':k=='number'?'N':k=='boolean'?'B':'O');v.push(x===undefined?null:x);}}")
        script.append("var r=JSON.parse(prompt(JSON.stringify({method:n,types:t,args:v})));")
        script.append("if(r.code!=200)throw r.result;return r.result;}};")
        for (name in names) {
            script.append("h.").append(name).append("=function(){return h.__call('").append(name)
                .append("',Array.prototype.slice.call(arguments));};")
        }
        extraMembers?.forEach { (key, value) -> script.append("h.").append(key).append('=').append(value).append(';') }
        script.append("b.").append(injectedName).append("=h;})(window);")
        return script.toString()
    }

    /** Runs one prompt() call of the page and answers it as JSON {"code", "result"}. */
    fun getPromptResult(view: WebView, message: String): String {
        val result = JSONObject()
        try {
            val call = JSONObject(message)
            val types = call.getJSONArray("types")
            val args = call.getJSONArray("args")
            val key = (listOf(call.getString("method")) + (0 until types.length()).map { types.getString(it) }).joinToString("_")
            val method = methods[key] ?: throw NoSuchMethodException(key)
            val values = arrayOfNulls<Any>(types.length() + 1)
            values[0] = view
            for (i in 0 until types.length()) {
                values[i + 1] = argument(view, method.parameterTypes[i + 1], args, i)
            }
            val returned = method.invoke(null, *values)
            result.put("code", 200)
            result.put("result", returned ?: JSONObject.NULL)
        } catch (e: Exception) {
            result.put("code", 500)
            result.put("result", "$injectedName call failed: " + ((e.cause ?: e).message ?: e.toString()))
        }
        return result.toString()
    }

    private fun argument(view: WebView, type: Class<*>, args: JSONArray, i: Int): Any? {
        if (args.isNull(i)) return null
        return when (typeCode(type)) {
            "S" -> args.getString(i)
            "N" -> when (type) {
                Long::class.javaPrimitiveType, java.lang.Long::class.java -> args.getLong(i)
                Double::class.javaPrimitiveType, java.lang.Double::class.java -> args.getDouble(i)
                Float::class.javaPrimitiveType -> args.getDouble(i).toFloat()
                else -> args.getInt(i)
            }
            "B" -> args.getBoolean(i)
            "O" -> args.getJSONObject(i)
            else -> JsCallback(view, injectedName, args.getInt(i))
        }
    }
}
