package cn.talrador.core.utils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;

import org.objenesis.strategy.StdInstantiatorStrategy;

/**
 * Kryo serialization of event objects; classes need no registration beforehand.
 */
public class KryoUtils {

    // Kryo is not thread-safe, so each thread keeps its own instance.
    private static final ThreadLocal<Kryo> KRYO = ThreadLocal.withInitial(() -> {
        Kryo kryo = new Kryo();
        kryo.setRegistrationRequired(false);
        kryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
        return kryo;
    });

    public static byte[] serialize(Object obj) {
        Output output = new Output(256, -1);
        KRYO.get().writeObject(output, obj);
        return output.toBytes();
    }

    public static <T> T unserialize(byte[] bytes, Class<T> clazz) {
        return KRYO.get().readObject(new Input(bytes), clazz);
    }
}
