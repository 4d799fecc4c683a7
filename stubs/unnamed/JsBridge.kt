// Stand-in for SafeWebViewBridge's JS bridge (cn.pedant.safewebviewbridge, not served), under the
// name the app's WhitelistChromeClient calls it by. It makes the static methods of a host class
// callable from a page: the injected script defines window.<name> with one function per method,
// each sending {"method", "types", "args"} through prompt(); getPromptResult runs the matching
// method with the web view first and answers {"code", "result"}. A function argument becomes a
// JsCallback that calls it back later.
package unnamed

import android.webkit.WebView
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import org.json.JSONArray
import org.json.JSONObject

class JsBridge(
    private val injectedName: String,
    private val injectedCls: Class<*>,
    private val extraParams: Map<String, String>?
) {
    private val methods: List<Method> = injectedCls.methods.filter {
        Modifier.isStatic(it.modifiers) && it.parameterTypes.firstOrNull() == WebView::class.java
    }

    /** The script that defines window.<name> in the page; load it with WebView.loadUrl. */
    fun getInjectScript(): String {
        val extras = JSONObject(extraParams.orEmpty())
        val names = JSONArray(methods.map { it.name }.distinct())
        return "javascript:(function(){if(window.$injectedName)return;" +
            "var h={queue:[],extras:$extras,callback:function(i){var f=h.queue[i];delete h.queue[i];" +
            "if(f)f.apply(null,Array.prototype.slice.call(arguments,1));}};" +
            "$names.forEach(function(m){h[m]=function(){var args=[],types=[];" +
            "for(var i=0;i<arguments.length;i++){var a=arguments[i],t=a===null?'object':typeof a;" +
            "if(t==='function'){h.queue.push(a);a=h.queue.length-1;}types.push(t);args.push(a);}" +
            "var r=JSON.parse(prompt(JSON.stringify({method:m,types:types,args:args})));" +
            "return r.result;};});window.$injectedName=h;})()"
    }

    /** Runs the call that [message] describes and returns its {"code", "result"} answer. */
    fun getPromptResult(view: WebView, message: String): String {
        val answer = JSONObject()
        try {
            val call = JSONObject(message)
            val name = call.getString("method")
            val types = call.getJSONArray("types")
            val args = call.getJSONArray("args")
            val method = methods.firstOrNull { it.name == name && fits(it, types) }
                ?: throw NoSuchMethodException("$name with ${types.length()} arguments")
            val values = arrayOfNulls<Any>(types.length() + 1)
            values[0] = view
            for (i in 0 until types.length()) {
                values[i + 1] = convert(method.parameterTypes[i + 1], types.getString(i), args.opt(i), view)
            }
            answer.put("code", 200)
            answer.put("result", method.invoke(null, *values) ?: JSONObject.NULL)
        } catch (e: Throwable) {
            WebLog.debug("call failed: $message: $e")
            answer.put("code", 500)
            answer.put("result", e.toString())
        }
        return answer.toString()
    }

    private fun fits(method: Method, types: JSONArray): Boolean {
        val params = method.parameterTypes
        if (params.size != types.length() + 1) return false
        return (0 until types.length()).all { i ->
            val param = params[i + 1]
            when (types.getString(i)) {
                "string" -> param == String::class.java
                "number" -> param in NUMBERS
                "boolean" -> param == Boolean::class.javaPrimitiveType || param == Boolean::class.javaObjectType
                "function" -> param == JsCallback::class.java
                "object" -> param == JSONObject::class.java || param == JSONArray::class.java
                else -> false
            }
        }
    }

    private fun convert(param: Class<*>, type: String, value: Any?, view: WebView): Any? = when {
        value == null || value == JSONObject.NULL -> null
        type == "function" -> JsCallback(view, injectedName, (value as Number).toInt())
        param == Int::class.javaPrimitiveType || param == Int::class.javaObjectType -> (value as Number).toInt()
        param == Long::class.javaPrimitiveType || param == Long::class.javaObjectType -> (value as Number).toLong()
        param == Double::class.javaPrimitiveType || param == Double::class.javaObjectType -> (value as Number).toDouble()
        else -> value
    }

    private companion object {
        val NUMBERS = setOf(Int::class.javaPrimitiveType, Int::class.javaObjectType, Long::class.javaPrimitiveType,
            Long::class.javaObjectType, Double::class.javaPrimitiveType, Double::class.javaObjectType)
    }
}
