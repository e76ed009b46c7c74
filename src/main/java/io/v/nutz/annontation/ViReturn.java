package io.v.nutz.annontation;

import java.lang.annotation.*;

/**
 * 方法返回值包装为 Result：Result 原样返回，其它值放入 data，异常时返回 Result.error()
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface ViReturn {
}
