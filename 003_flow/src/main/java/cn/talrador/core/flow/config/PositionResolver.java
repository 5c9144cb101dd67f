/*
 * Contract that supplies a Position value through one no-argument get method.
 */
package cn.talrador.core.flow.config;

import cn.talrador.core.flow.bean.Position;

public interface PositionResolver {

    Position get();
}
