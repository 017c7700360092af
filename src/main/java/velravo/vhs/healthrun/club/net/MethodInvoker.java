package velravo.vhs.healthrun.club.net;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @Description 方法调用类
 */
public class MethodInvoker {

	/** 单一实例 */
	private static MethodInvoker instance = new MethodInvoker();

	/** 获取实例 */
	public static MethodInvoker getInstance() {

		return instance;
	}

	/**
	 * @Description 方法调用
	 * @param source
	 * @param methodName
	 * @param args
	 * @return
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public Object invokeMethod(Object source, String methodName, Object[] args) throws SecurityException, NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {

		Class<? extends Object> clz = source.getClass();

		// Parameter types come from each argument's runtime class, so no argument may be null. The
		// target must declare exactly those types; an Integer argument does not match an int
		// parameter.
		Class<?>[] argClazz = new Class<?>[args.length];

		int i = 0;

		for (Object arg : args) {

			argClazz[i++] = arg.getClass();
		}

		// getMethod sees public methods only, including inherited ones.
		Method method = clz.getMethod(methodName, argClazz);

		return method.invoke(source, args);
	}
}
