-- 应用的入口脚本: 工作目录下没有 main.lua 时运行这一个
print("main.lua started")
