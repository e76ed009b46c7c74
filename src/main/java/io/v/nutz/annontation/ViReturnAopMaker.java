/*
 * Builds the interceptor for methods marked with ViReturn. It runs the method, wraps any return
 * value that is not a Result in a success Result, and turns any Throwable into Result.error()
 * after logging it.
 */
package io.v.nutz.annontation;

import cn.wizzer.framework.base.Result;
import org.nutz.aop.MethodInterceptor;
import org.nutz.ioc.Ioc;
import org.nutz.ioc.aop.SimpleAopMaker;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.log.Log;
import org.nutz.log.Logs;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

@IocBean(name = "$aop_viReturn")
public class ViReturnAopMaker extends SimpleAopMaker<ViReturn> {

    private static final Log log = Logs.get();

    @Override
    public List<? extends MethodInterceptor> makeIt(ViReturn viReturn, Method method, Ioc ioc) {
        return Collections.singletonList(chain -> {
            try {
                chain.doChain();
                Object value = chain.getReturn();
                // Anything that is not a Result goes into the success Result's data, and a null
                // return counts as not a Result.
                if (!(value instanceof Result)) chain.setReturnValue(Result.success().addData(value));
            } catch (Throwable e) {
                // The log line names the method as Class.method, because the caller only sees the
                // error Result.
                log.error(method.getDeclaringClass().getSimpleName() + "." + method.getName(), e);
                chain.setReturnValue(Result.error());
            }
        });
    }
}
